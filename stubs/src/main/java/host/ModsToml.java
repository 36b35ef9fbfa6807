// Part of the host stand-in, not NeoForge's loader: reads the META-INF/neoforge.mods.toml files on
// the class path, line by line.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModsToml {
    public static final String PATH = "META-INF/neoforge.mods.toml";

    /** The values of every {@code key = "value"} line, in the order the files and lines come. */
    public static List<String> values(String key) {
        Pattern line = Pattern.compile("^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"", Pattern.MULTILINE);
        List<String> values = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources(PATH))) {
                try (InputStream in = url.openStream()) {
                    Matcher matcher = line.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (matcher.find()) {
                        values.add(matcher.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }
}
