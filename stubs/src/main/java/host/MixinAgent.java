// Part of the host stand-in, not a real mod launcher: a Java agent that applies the mixin configs
// named by the mods on the class path to classes as the system class loader loads them.
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class MixinAgent {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/", "host/"};

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        for (String config : ModsToml.values("config")) {
            Mixins.addConfiguration(config);
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinHostService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || redefined != null || name == null) {
                    return null;
                }
                for (String prefix : SKIPPED) {
                    if (name.startsWith(prefix)) {
                        return null;
                    }
                }
                String dotted = name.replace('/', '.');
                return MixinHostService.transformer.transformClassBytes(dotted, dotted, bytes);
            }
        });
    }
}
