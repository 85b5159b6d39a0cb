// Stand-in for the data-binding runtime's DataBindingUtil (androidx.databinding), which no registry
// here serves: sets the layout and hands back its binding class, named as the generator names it
// (layout activity_app_identity: <app package>.databinding.ActivityAppIdentityBinding).
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String layout = activity.getResources().getResourceEntryName(layoutId);
        StringBuilder name = new StringBuilder(activity.getPackageName()).append(".databinding.");
        for (String part : layout.split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            return (T) Class.forName(name.append("Binding").toString())
                    .getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class for layout " + layout, e);
        }
    }
}
