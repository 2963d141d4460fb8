package builtins

import descriptors.ClassDescriptor
import descriptorutil.classId
import resolve.DescriptorUtils

/**
 * Checks whether [classDescriptor] is a companion object whose outer class is one of [BuiltInClassIds.allClassIds].
 */
internal fun BuiltInClassIds.isAllowedBuiltIn(classDescriptor: ClassDescriptor): Boolean =
    DescriptorUtils.isCompanionObject(classDescriptor) && classDescriptor.classId?.outerClassId in allClassIds
