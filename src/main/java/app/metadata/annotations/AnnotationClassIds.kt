/*
 * Keeps the class ids of a fixed group of JVM annotations and checks whether a binary class
 * carries the container meta-annotation.
 */
package app.metadata.annotations

import binary.BinaryClass
import descriptors.SourceElement
import id.ContainerAnnotationIds
import id.JvmAnnotationNames
import names.ClassId

object AnnotationClassIds {
    /**
     * Each name becomes a top-level ClassId, and the ids are collected into a mutable set, so
     * duplicates collapse.
     */
    val annotationClassIds: Set<ClassId> = listOf(
        JvmAnnotationNames.METADATA_ANNOTATION,
        JvmAnnotationNames.NOT_NULL_ANNOTATION,
        JvmAnnotationNames.NULLABLE_ANNOTATION,
        JvmAnnotationNames.TARGET_ANNOTATION,
        JvmAnnotationNames.RETENTION_ANNOTATION,
        JvmAnnotationNames.DOCUMENTED_ANNOTATION
    ).mapTo(mutableSetOf(), ClassId::topLevel)

    val repeatableAnnotationId: ClassId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

    fun hasRepeatableAnnotation(klass: BinaryClass): Boolean {
        var result = false

        // The visitor only records a match. Returning null skips each annotation's arguments, and
        // the result stays false if no class annotation matches.
        klass.loadClassAnnotations(object : BinaryClass.AnnotationVisitor {
            override fun visitAnnotation(classId: ClassId, source: SourceElement): BinaryClass.AnnotationArgumentVisitor? {
                if (classId == ContainerAnnotationIds.metaAnnotationId) result = true
                return null
            }

            override fun visitEnd() {}
        }, null)

        return result
    }
}
