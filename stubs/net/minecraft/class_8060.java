// Stand-in for the game's class_8060: a smithing recipe, which tests its template, base and
// addition slots one stack at a time.
package net.minecraft;

public interface class_8060 extends class_1860<Object> {
    boolean method_48453(class_1799 stack);

    boolean method_48454(class_1799 stack);

    boolean method_30029(class_1799 stack);
}
