/*
 * Stand-in for the interface that the data-binding compiler generates in an app. The library's
 * binding adapters are all static, so the generated interface would have no getters either.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
