// Stand-in for the game's class_1889: an enchantment with a level.
package net.minecraft;

public record class_1889(class_6880<class_1887> enchantment, int level) {}
