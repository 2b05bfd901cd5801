// Stand-in for Minecraft's Formatting (class_124): the colours and styles the mod uses.
package net.minecraft;

public enum class_124 {
    field_1054, // yellow
    field_1060, // green
    field_1061, // red
    field_1062, // dark aqua
    field_1065, // gold
    field_1067, // bold
    field_1068, // white
    field_1075, // aqua
    field_1080  // gray
}
