/*
 * Rewrites compiled node classes so that references to legacy API classes and methods point at the
 * names for a chosen target version. convertToNextVersion takes the jar stored under the classes
 * zip key, rebuilds it entry by entry and runs each .class entry through an ASM pipeline. In that
 * pipeline a ClassRemapper renames classes through the legacy class mapper, and a nested method
 * visitor renames the owner and name of each method call. The target version is fixed at
 * construction and shared by both mappers, and entries that are not classes are copied as they
 * are.
 */
package com.calnolio.common.ide.io.legacy.version112;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import ln.base_data.LegacyClassMapper;
import ln.base_data.other.Binary;
import ln.base_io_old.IOService;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Remaps classes of a node which uses the public api, based on a target version.
 */
public class EnhanceAPILegacyHandler implements IDENodeLegacyHandler {

    /**
     * Passed to both the class-name and the method-name lookups, so one instance converts to
     * exactly one version.
     */
    private final LegacyClassMapper.TargetVersion targetVersion;

    /**
     * Constructor
     *
     * @param v target version to remap to
     */
    public EnhanceAPILegacyHandler(LegacyClassMapper.TargetVersion v) {
        this.targetVersion = v;
    }

    @Override
    public void convertToNextVersion(IDENodePropertiesContainer prop,
            IDEProjectContainer ideProject) {
        Binary bin = (Binary) prop.getValue("propClassesZipKey");
        // A null or NIL binary comes back unchanged and is written back as it was.
        bin = remapJarBinary(bin);
        prop.putValue("propClassesZipKey", bin);
    }

    /**
     * Remaps a compiled class based on the current target version.
     *
     * @param classBytes to remap
     * @return remapped class bytes
     */
    byte[] remapClassBytes(final byte[] classBytes) {
        final ClassReader cr = new ClassReader(classBytes);
        final ClassWriter cw = new ClassWriter(Opcodes.ASM7);
        final ClassVisitor cv = new ClassRemapper(Opcodes.ASM7, cw,
                new LegacyNameRemapper(targetVersion)) {
            @Override
            public MethodVisitor visitMethod(final int access, final String name, final String desc,
                    final String signature, final String[] exceptions) {
                // Wraps the visitor returned by the ClassRemapper, so call instructions are first
                // mapped here using the original owner names and then passed on to the remapper,
                // which also maps the owner and descriptor types.
                return new MethodVisitor(Opcodes.ASM7, super.visitMethod(access, name, desc, signature,
                        exceptions)) {

                    @Override
                    public void visitMethodInsn(final int opcode, final String owner, final String name,
                            final String desc, final boolean itf) {
                        // Looks up the owner and method name; the descriptor is left to the
                        // ClassRemapper chain, and the interface flag may be changed by the mapped
                        // method.
                        final LegacyClassMapper.Method method = LegacyClassMapper.mapLegacyMethodName(targetVersion,
                                owner, name);
                        super.visitMethodInsn(opcode, method.getOwner(), method.getName(), desc, method.getInterfRef(itf));
                    }

                };
            }
        };
        // SKIP_FRAMES makes the reader not visit the stack map frames of the input class.
        cr.accept(cv, ClassReader.SKIP_FRAMES);
        return cw.toByteArray();
    }

    /**
     * Remaps all classes in a jar.
     *
     * @param binary jar to remap
     * @return remapped jar
     */
    private Binary remapJarBinary(Binary binary) {
        if (binary == null || binary.isNIL()) {
            return binary;
        }
        try (JarInputStream jis = new JarInputStream(new ByteArrayInputStream(binary.getBytes()));
                final ByteArrayOutputStream finalJar = new ByteArrayOutputStream();
                JarOutputStream jos = new JarOutputStream(finalJar)) {
            // closeEntry runs as the loop update, closing each output entry after its content has
            // been written.
            for (ZipEntry e; (e = jis.getNextEntry()) != null; jos.closeEntry()) {
                if (!e.isDirectory() && e.getName().endsWith(".class")) {
                    // A new entry carrying only the name is used because remapping changes the
                    // byte length, so the size and checksum of the original entry cannot be
                    // reused.
                    jos.putNextEntry(new ZipEntry(e.getName()));
                    jos.write(remapClassBytes(readStreamBytes(jis)));
                } else {
                    // Other entries, directories included, keep a copy of the original entry's
                    // metadata, since their bytes are copied unchanged.
                    jos.putNextEntry(new ZipEntry(e));
                    IOService.get().copyStreams(jis, jos, false, false, null);
                }
            }
            // Closing here writes the jar's central directory before the buffer is read;
            // try-with-resources would close it only after the result had been built.
            jos.close();
            binary = Binary.valueOf(finalJar.toByteArray());
        } catch (IOException e) {
            // Any read or write failure aborts the conversion instead of leaving a partial jar in
            // the property.
            throw new IllegalStateException("cannot read classes of node", e);
        }
        return binary;
    }

    private static byte[] readStreamBytes(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Drains the current jar entry into memory so the whole class can be handed to
        // ClassReader.
        IOService.get().copyStreams(inputStream, baos, false, true, null);
        return baos.toByteArray();
    }

    /**
     * {@link Remapper} which remaps class and package names based on legacy class mapper table.
     */
    private static final class LegacyNameRemapper extends Remapper {

        private final LegacyClassMapper.TargetVersion targetVersion;

        LegacyNameRemapper(LegacyClassMapper.TargetVersion targetVersion) {
            this.targetVersion = targetVersion;
        }

        @Override
        public String map(final String key) {
            // ASM passes internal names with slashes, such as a/b/C, hence '/' as the separator
            // for the lookup.
            return LegacyClassMapper.mapLegacyClassName(this.targetVersion, key, '/');
        }

    }
}
