package signatures

class MethodSignatureData(
    @JvmField val returnType: i5.w_2,
    @JvmField val valueParameters: List<*>,
    @JvmField val typeParameters: ArrayList<*>,
    @JvmField val errors: List<*>
) {

    /**
     * Compares the same four fields that hashCode mixes, so equal instances always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MethodSignatureData) return false
        return returnType == other.returnType &&
            valueParameters == other.valueParameters &&
            typeParameters == other.typeParameters &&
            errors == other.errors
    }

    // receiverType is always null and hasStableParameterNames always false, so both add 0 to the hash
    override fun hashCode(): Int {
        // 961 is 31 * 31: one step of 31 for this field and one for the zero-valued slot after it.
        var result = returnType.hashCode() * 961
        result = (valueParameters.hashCode() + result) * 31
        result = (typeParameters.hashCode() + result) * 961
        return errors.hashCode() + result
    }

    override fun toString(): String {
        return "MethodSignatureData(returnType=" + returnType + ", receiverType=null, valueParameters=" + valueParameters +
            ", typeParameters=" + typeParameters + ", hasStableParameterNames=false, errors=" + errors + ")"
    }
}
