// Stand-in for the loader's Mixin part (ModLauncher applies a mod jar's MixinConfigs under Forge; this is not it):
// a Java agent that starts Mixin, adds the mod's config and passes each loaded class through the transformer.
package net.minecraftforge.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/slf4j/", "org/junit/", "org/opentest4j/", "org/apiguardian/",
            "org/apache/", "net/jodah/", "it/unimi/", "net/minecraftforge/fml/loading/"};
    private static final Set<String> GENERATED = new HashSet<>();

    private MixinAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Mixins.addConfiguration("brarobex.mixins.json");
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || GENERATED.contains(name)) return null;
                for (String prefix : SKIPPED) if (name.startsWith(prefix)) return null;
                try {
                    byte[] result = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    defineGenerated(transformer, loader, name, result);
                    return result;
                } catch (Throwable failure) {
                    // The config is required: like the game, the class must not run unpatched. An exception
                    // thrown here would be ignored by the JVM, so the class is made to fail to load instead.
                    failure.printStackTrace();
                    return new byte[] {0};
                }
            }
        });
    }

    /** Defines the classes Mixin generated for the target (its mixins' nested records), which no class file holds. */
    private static void defineGenerated(IMixinTransformer transformer, ClassLoader loader, String target, byte[] bytes) {
        Set<String> referenced = new HashSet<>();
        new ClassReader(bytes).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9) { }, new Remapper() {
            @Override public String map(String name) {
                if (name.startsWith(target + "$")) referenced.add(name);
                return name;
            }
        }), 0);
        for (String name : referenced) {
            if (GENERATED.contains(name) || loader.getResource(name + ".class") != null) continue;
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.'));
            if (generated == null) continue;
            GENERATED.add(name);
            try {
                Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
                define.setAccessible(true);
                define.invoke(loader, name.replace('/', '.'), generated, 0, generated.length);
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Cannot define " + name, failure);
            }
        }
    }
}
