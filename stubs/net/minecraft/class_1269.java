// Stand-in for the game's class_1269: the result of an interaction.
package net.minecraft;

public enum class_1269 {
    /** Success, swinging the hand. */
    SUCCESS,
    /** Success without the swing. */
    CONSUME,
    /** Passes to the next handler. */
    field_5811,
    /** Refused; nothing else runs. */
    field_5814
}
