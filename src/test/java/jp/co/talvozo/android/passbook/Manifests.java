/*
 * Finds the app's launcher activity by parsing src/main/AndroidManifest.xml, relative to the
 * working directory, with the JDK DOM parser. It loads the class of the first activity that has a
 * category element named LAUNCHER.
 */
package jp.co.talvozo.android.passbook;

import android.app.Activity;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the app's manifest, the way the host finds what to start.
 */
public final class Manifests {

    private Manifests() {
    }

    /** The activity whose intent filter is MAIN / LAUNCHER. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> launcherActivity() throws Exception {
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                // The prefixed attribute name android:name matches because the factory is not
                // namespace-aware by default, so attributes are looked up by their literal
                // qualified names.
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
                    String name = activity.getAttribute("android:name");
                    // A name starting with a dot is relative to the manifest's package: ".Main"
                    // under package "a.b" becomes "a.b.Main". Other names are loaded as written.
                    return (Class<? extends Activity>) Class.forName(
                            name.startsWith(".") ? manifest.getAttribute("package") + name : name);
                }
            }
        }
        // Reached only when no activity declares the LAUNCHER category.
        throw new IllegalStateException("no launcher activity in the manifest");
    }
}
