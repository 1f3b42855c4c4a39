/*
 * Stands in for Robolectric's own shadow of the phone's android.widget.TabHost.TabSpec, which
 * keeps a tab's indicator and content to itself. This one has no methods of its own, so the
 * framework's real TabSpec hands them to the real TabHost, as on a phone. robolectric.properties
 * registers it for every run, beside ShadowTabHost.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
