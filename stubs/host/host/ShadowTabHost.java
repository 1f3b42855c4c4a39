/*
 * Stands in for Robolectric's own shadow of the phone's android.widget.TabHost. That shadow keeps
 * the tab specs in a list of its own, never puts their indicators into the TabWidget and never
 * hides the content of the tab not in view. This one has no methods of its own, so the framework's
 * real TabHost code runs as on a phone. robolectric.properties registers it for every run.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
