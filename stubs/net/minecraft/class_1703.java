// Stand-in for the game's class_1703: a menu of slots with the stack on the cursor.
package net.minecraft;

public class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.of();
    private class_1799 cursor = class_1799.field_8037;

    public class_1799 method_34255() { return cursor; }

    public void setCursor(class_1799 stack) { cursor = stack; }

    /** Sends the whole menu to the client again; here the client mirrors it every tick anyway. */
    public void method_34252() {}

    /** A click: -999 throws the cursor, a throw click throws from the slot. */
    public void method_30010(int slotId, int button, class_1713 type, class_1657 player) {
        if (slotId == -999) {
            if (!cursor.method_7960()) player.method_7329(cursor, true, false);
            cursor = class_1799.field_8037;
        } else if (type == class_1713.field_7795 && slotId >= 0 && slotId < field_7761.size()) {
            class_1735 slot = field_7761.get(slotId);
            class_1799 st = slot.method_7677();
            if (st.method_7960()) return;
            int n = button == 1 ? st.method_7947() : 1;
            player.method_7329(st.method_46651(n), true, false);
            st.method_7934(n);
            if (st.method_7960()) slot.setStack(class_1799.field_8037);
        }
    }
}
