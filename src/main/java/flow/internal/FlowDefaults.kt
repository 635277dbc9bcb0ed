package flow.internal

/**
 * Initialising this object throws ClassCastException if the instance is not a Function3.
 */
object FlowDefaults {
    // Shared emit function, checked to take three arguments.
    @JvmField
    val defaultValue = EmitFunction.instance as Function3<Any?, Any?, Any?, Any?>
}
