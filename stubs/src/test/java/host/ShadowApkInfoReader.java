package host;

import com.netease.mobile.link.ApkInfoReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Host stand-in for ApkInfoReader's native check of a skin package: the file must be a signed
 * archive, every entry of which verifies against its signature (JarFile's own verification).
 */
@Implements(ApkInfoReader.class)
public class ShadowApkInfoReader {
    @Implementation
    protected static boolean a(File file) {
        try (JarFile jar = new JarFile(file, true)) {
            boolean signed = false;
            byte[] buf = new byte[8192];
            for (java.util.Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                JarEntry entry = en.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (java.io.InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buf) != -1) {
                        // reading the whole entry verifies its digest
                    }
                }
                if (entry.getCodeSigners() == null) {
                    return false;
                }
                signed = true;
            }
            return signed;
        } catch (Exception e) {
            return false;
        }
    }
}
