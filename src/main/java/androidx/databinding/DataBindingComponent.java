package androidx.databinding;

/**
 * The binding adapters' component (the data binding build step writes it in an app); the app's
 * layouts use no instance adapters, so it has no members.
 */
public interface DataBindingComponent {
}
