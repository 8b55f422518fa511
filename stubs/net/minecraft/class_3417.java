// Stand-in for the game's class_3417: the sound events the mod plays, some held as registry
// entries.
package net.minecraft;

/**
 * Each sound event here gets an id of sound_ plus its field number, not the game's sound names,
 * and holders are built directly rather than registered.
 */
public final class class_3417 {
    public static final class_6880.class_6883<class_3414> field_14622 = holder("sound_14622");
    public static final class_3414 field_14627 = event("sound_14627");
    public static final class_3414 field_14702 = event("sound_14702");
    public static final class_3414 field_14709 = event("sound_14709");
    public static final class_6880.class_6883<class_3414> field_14725 = holder("sound_14725");
    public static final class_6880.class_6883<class_3414> field_14793 = holder("sound_14793");
    public static final class_3414 field_14800 = event("sound_14800");
    public static final class_3414 field_14917 = event("sound_14917");
    public static final class_3414 field_15008 = event("sound_15008");
    public static final class_6880.class_6883<class_3414> field_15015 = holder("sound_15015");
    public static final class_3414 field_15075 = event("sound_15075");
    public static final class_3414 field_15119 = event("sound_15119");
    public static final class_3414 field_15145 = event("sound_15145");
    public static final class_3414 field_15188 = event("sound_15188");
    public static final class_3414 field_15195 = event("sound_15195");
    public static final class_6880.class_6883<class_3414> field_15204 = holder("sound_15204");
    public static final class_3414 field_26980 = event("sound_26980");
    public static final class_3414 field_43154 = event("sound_43154");
    public static final class_3414 field_48791 = event("sound_48791");
    public static final class_3414 field_48793 = event("sound_48793");

    private class_3417() {}

    private static class_3414 event(String path) {
        return new class_3414(class_2960.method_60656(path));
    }

    private static class_6880.class_6883<class_3414> holder(String path) {
        class_3414 e = event(path);
        return new class_6880.class_6883<>(class_5321.of(class_5321.ofRegistry(class_2960.method_60656("sound_event")), e.id()), e);
    }
}
