package androidx.databinding;

/**
 * The mapper DataBindingUtil loads (the data binding build step writes it in an app): the app's
 * data-bound layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.classdetail.databinding.ClassDetailBinderMapper());
    }
}
