package model

/**
 * What an id passed to ConsPlatClient.encodeToStandardId stands for: the id's source (its kind,
 * as the standard-id service names it) and the id itself.
 */
sealed class SourceModel(val source: String, val model: String) {
    class ClassInstanceId(id: String) : SourceModel("ClassInstance", id)
    class ClassId(id: String) : SourceModel("Class", id)
    class LocationId(id: String) : SourceModel("Location", id)
    class PricingOptionId(id: String) : SourceModel("PricingOption", id)
    class Appointment(id: String) : SourceModel("Appointment", id)
    class Staff(id: String) : SourceModel("Staff", id)
}
