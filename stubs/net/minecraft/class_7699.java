// Stand-in for the game's class_7699: the set of enabled feature flags.
package net.minecraft;

import java.util.Set;

public record class_7699(Set<String> flags) {}
