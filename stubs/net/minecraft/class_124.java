// Stand-in for the game's class_124: text formatting codes. The console has no colours, so a
// code only travels with the text's style.
package net.minecraft;

public enum class_124 {
    field_1054, field_1060, field_1061, field_1063, field_1065, field_1067, field_1068, field_1075, field_1076, field_1080
}
