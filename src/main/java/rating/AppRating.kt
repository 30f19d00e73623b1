package rating

/** The actions after which the app may ask for a rating. */
object AppRating {
    const val addFamilyMemberAction = "addFamilyMember"
    const val consumerActionRate = "consumerAction"
}
