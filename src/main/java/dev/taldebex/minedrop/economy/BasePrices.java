/*
 * Builds three fresh price tables on each call: coin values for item tags, coin values for single
 * items, and entries that derive an output's value from a list of input items plus extra coins.
 * Each method allocates a new collection, so a caller can change what it receives without
 * affecting later calls. The fixed table is filled through p and the relative list through rel,
 * and both simply record each value as given.
 */
package dev.taldebex.minedrop.economy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_3489;
import net.minecraft.class_6862;
import net.minecraft.class_7923;

/**
 * Hand-tuned coin values: prices per item tag, fixed prices per item, and
 * items priced relative to their inputs.
 */
public final class BasePrices {

    /**
     * Private so the class serves only as a holder of static tables.
     */
    private BasePrices() {}

    /** Coin prices per item tag. */
    public static Map<class_6862<class_1792>, Double> tags() {
        // LinkedHashMap keeps the tags in the order listed, so anything iterating the map sees
        // them in this order.
        Map<class_6862<class_1792>, Double> m = new LinkedHashMap<>();
        m.put(class_3489.field_15539, 0.4);
        m.put(class_3489.field_15558, 0.05);
        m.put(class_3489.field_15528, 0.1);
        m.put(class_3489.field_20344, 0.15);
        m.put(class_3489.field_42610, 8.0);
        m.put(class_3489.field_41892, 40.0);
        return m;
    }

    /** Fixed coin prices per item; a later entry for the same item replaces an earlier one. */
    public static Map<class_1792, Double> fixed() {
        // Insertion order is kept; when an item is put again its value is replaced but it keeps
        // its first position in iteration order.
        Map<class_1792, Double> m = new LinkedHashMap<>();

        // Each p call gives every listed item the same price; this group of five all map to 0.02
        // coins.
        p(m, 0.02, class_1802.field_8831, class_1802.field_8328, class_1802.field_8543,
                class_1802.field_17532, class_1802.field_8158);

        p(m, 0.03, class_1802.field_8858, class_1802.field_8110, class_1802.field_20412,
                class_1802.field_8317, class_1802.field_8309, class_1802.field_8648,
                class_1802.field_8602, class_1802.field_8471, class_1802.field_8689);

        p(m, 0.04, class_1802.field_29025, class_1802.field_27021, class_1802.field_8200,
                class_1802.field_22000, class_1802.field_23843, class_1802.field_8256, class_1802.field_8561);

        p(m, 0.05, class_1802.field_8270, class_1802.field_28655, class_1802.field_8497,
                class_1802.field_8511, class_1802.field_17523,
                class_1802.field_28656, class_1802.field_21991, class_1802.field_21989,
                class_1802.field_21990);

        // The largest single group, 27 items, all priced at 0.1 coins.
        p(m, 0.1, class_1802.field_8145, class_1802.field_8382, class_1802.field_8696,
                class_1802.field_27020, class_1802.field_28042, class_1802.field_8067,
                class_1802.field_21999, class_1802.field_20399, class_1802.field_8861,
                class_1802.field_8179, class_1802.field_8567, class_1802.field_8186,
                class_1802.field_17531, class_1802.field_17520, class_1802.field_16998,
                class_1802.field_8153, class_1802.field_8803, class_1802.field_8635,
                class_1802.field_8506, class_1802.field_8682, class_1802.field_17521,
                class_1802.field_37513, class_1802.field_21992, class_1802.field_23070,
                class_1802.field_28409, class_1802.field_37524, class_1802.field_17524);

        p(m, 0.2, class_1802.field_8426, class_1802.field_28654, class_1802.field_8610,
                class_1802.field_22013, class_1802.field_22015, class_1802.field_8116,
                class_1802.field_28659, class_1802.field_8606, class_1802.field_8276,
                class_1802.field_17516, class_1802.field_17517, class_1802.field_21987,
                class_1802.field_21988, class_1802.field_28650, class_1802.field_37523,
                class_1802.field_28657, class_1802.field_28658, class_1802.field_17498,
                class_1802.field_22008);

        p(m, 0.3, class_1802.field_17518, class_1802.field_8680, class_1802.field_8794,
                class_1802.field_8245, class_1802.field_8046, class_1802.field_8389,
                class_1802.field_8726, class_1802.field_8748, class_1802.field_8504,
                class_1802.field_8429, class_1802.field_8601);

        p(m, 0.4, class_1802.field_8209, class_1802.field_8790, class_1802.field_8233,
                class_1802.field_8786);

        p(m, 0.5, class_1802.field_8279, class_1802.field_8155, class_1802.field_8662,
                class_1802.field_8054, class_1802.field_8846, class_1802.field_8323,
                class_1802.field_27063);

        p(m, 0.8, class_1802.field_8745, class_1802.field_8434,
                class_1802.field_27066, class_1802.field_20417, class_1802.field_20414);

        p(m, 1.0, class_1802.field_8281, class_1802.field_8777, class_1802.field_28410,
                class_1802.field_27067, class_1802.field_22017, class_1802.field_8710,
                class_1802.field_8702, class_1802.field_28652);

        p(m, 1.5, class_1802.field_27068, class_1802.field_23847,
                class_1802.field_23140);

        p(m, 2.0, class_1802.field_27069, class_1802.field_22421,
                class_1802.field_43195, class_1802.field_42711,
                class_1802.field_28101);

        // Integer literals such as 3 widen to the double parameter, so they are stored as 3.0.
        p(m, 3, class_1802.field_37539, class_1802.field_37540,
                class_1802.field_37541, class_1802.field_47830,
                class_1802.field_8287, class_1802.field_8618);

        // From here the groups are no longer in ascending order of price, so an item's position in
        // this list says nothing about its rank.
        p(m, 1.2, class_1802.field_8713, class_1802.field_8725, class_1802.field_33401);

        p(m, 1.4, class_1802.field_8759, class_1802.field_27022);

        p(m, 3, class_1802.field_33400);

        p(m, 3.5, class_1802.field_8620);

        p(m, 5, class_1802.field_33402, class_1802.field_8687);

        p(m, 6, class_1802.field_8695);

        p(m, 50, class_1802.field_8477);

        // Single-item calls still go through p's varargs, which receives a one-element array.
        p(m, 250, class_1802.field_22021);
        p(m, 240, class_1802.field_22019);
        p(m, 2, class_1802.field_8476, class_1802.field_27018);
        p(m, 2.2, class_1802.field_29212, class_1802.field_29211);
        p(m, 4, class_1802.field_8599, class_1802.field_8604, class_1802.field_8809);
        p(m, 4.4, class_1802.field_29020, class_1802.field_29023, class_1802.field_29021);
        p(m, 7, class_1802.field_8775, class_1802.field_8837);
        p(m, 7.5, class_1802.field_29019, class_1802.field_29216);
        p(m, 55, class_1802.field_8787);
        p(m, 60, class_1802.field_29022);

        p(m, 4, class_1802.field_8634, class_1802.field_8894,
                class_1802.field_8614, class_1802.field_8073);

        p(m, 10, class_1802.field_8070, class_1802.field_49821,
                class_1802.field_38746, class_1802.field_8175);

        p(m, 12, class_1802.field_47315, class_1802.field_8613, class_1802.field_8448);
        p(m, 20, class_1802.field_8161, class_1802.field_8864, class_1802.field_8578, class_1802.field_50140);
        p(m, 25, class_1802.field_8560, class_1802.field_38974, class_1802.field_39057);
        p(m, 30, class_1802.field_16315);

        p(m, 10, class_1802.field_37538);
        p(m, 15, class_1802.field_37525);
        p(m, 10, class_1802.field_8313);
        p(m, 12, class_1802.field_8283);
        p(m, 16, class_1802.field_8218);
        p(m, 20, class_1802.field_8873);
        p(m, 40, class_1802.field_8535);
        p(m, 45, class_1802.field_8815);
        p(m, 60, class_1802.field_50139, class_1802.field_8398,
                class_1802.field_8470);
        p(m, 80, class_1802.field_8681,
                class_1802.field_41304,
                class_1802.field_8575,
                class_1802.field_43193);
        p(m, 100, class_1802.field_8807);
        p(m, 150, class_1802.field_41946);
        p(m, 300, class_1802.field_8791);

        // The highest values in the table sit here, running from 600 up to 20000 coins.
        p(m, 600, class_1802.field_8288);
        p(m, 800, class_1802.field_8207);
        p(m, 1000, class_1802.field_8367, class_1802.field_8547);
        p(m, 2000, class_1802.field_49813);
        p(m, 2500, class_1802.field_8137, class_1802.field_8712);
        p(m, 4000, class_1802.field_8833);
        p(m, 20000, class_1802.field_8840);

        // Prices after this point range from 60 to 400 and again do not follow the ascending run
        // above.
        p(m, 60, class_1802.field_41954, class_1802.field_41955,
                class_1802.field_41956, class_1802.field_41950);
        p(m, 100, class_1802.field_41957, class_1802.field_41951);
        p(m, 150, class_1802.field_41952, class_1802.field_41953);
        p(m, 400, class_1802.field_43198);
        p(m, 250, class_1802.field_44705, class_1802.field_51630, class_1802.field_51629);
        p(m, 300, class_1802.field_35358);
        p(m, 400, class_1802.field_23984, class_1802.field_51628);

        return m;
    }

    /**
     * outCount is 1 for every entry built through rel; the explicit add in relative is the only
     * place here that sets it to 3.
     */
    public record Relative(class_1792 output, int outCount, List<class_1792> inputs, double extraCoins) {}

    /**
     * Outputs priced from their inputs plus a fixed extra coin amount.
     */
    public static List<Relative> relative() {
        // Entries are appended in the order written, with the registry-driven shulker entries
        // last.
        List<Relative> r = new ArrayList<>();

        // Several outputs here share one input, and some of those outputs serve as inputs further
        // down, so their values chain through more than one step.
        rel(r, class_1802.field_8705, 0.05, class_1802.field_8550);
        rel(r, class_1802.field_8187, 0.5, class_1802.field_8550);
        rel(r, class_1802.field_8103, 0.3, class_1802.field_8550);
        rel(r, class_1802.field_27876, 0.2, class_1802.field_8550);

        rel(r, class_1802.field_8666, 0.1, class_1802.field_8705, class_1802.field_8429);
        rel(r, class_1802.field_8714, 0.1, class_1802.field_8705, class_1802.field_8209);
        rel(r, class_1802.field_8108, 0.1, class_1802.field_8705, class_1802.field_8323);
        rel(r, class_1802.field_8478, 0.1, class_1802.field_8705, class_1802.field_8846);
        rel(r, class_1802.field_28354, 15.0, class_1802.field_8705);
        rel(r, class_1802.field_37533, 2, class_1802.field_8705);

        rel(r, class_1802.field_8574, 0.02, class_1802.field_8469);
        rel(r, class_1802.field_8436, 0.1, class_1802.field_8574, class_1802.field_8054);
        rel(r, class_1802.field_8150, 0.1, class_1802.field_8436, class_1802.field_8613);
        rel(r, class_1802.field_8087, 0.3, class_1802.field_8107);
        rel(r, class_1802.field_17519, 0.02, class_1802.field_17518);
        rel(r, class_1802.field_37537, 0.05, class_1802.field_8831);
        // An extra of 0.0 leaves the output valued by its inputs alone; these three outputs share
        // the same single input.
        rel(r, class_1802.field_27072, 0.0, class_1802.field_27071);
        rel(r, class_1802.field_27073, 0.0, class_1802.field_27071);
        rel(r, class_1802.field_27074, 0.0, class_1802.field_27071);

        rel(r, class_1802.field_8598, 0.0, class_1802.field_8529);

        rel(r, class_1802.field_8360, 0.2, class_1802.field_8674);
        rel(r, class_1802.field_8204, 0.2, class_1802.field_8895);
        rel(r, class_1802.field_8766, 0.2, class_1802.field_8208);
        rel(r, class_1802.field_8450, 0.2, class_1802.field_8054);
        // List.of keeps repeats, so this input appears four times in the inputs list.
        rel(r, class_1802.field_42699, 0.0,
                class_1802.field_8621, class_1802.field_8621, class_1802.field_8621, class_1802.field_8621);
        rel(r, class_1802.field_8554, 0.0, class_1802.field_8535);

        // Built directly instead of through rel because rel always fixes outCount at 1, and this
        // entry needs 3.
        r.add(new Relative(class_1802.field_8639, 3,
                List.of(class_1802.field_8407, class_1802.field_8054), 0.0));

        // every coloured shulker box is priced from the plain one
        for (class_1792 item : class_7923.field_41178) {
            String path = class_7923.field_41178.method_10221(item).method_12832();
            // The plain box is excluded so it never becomes its own input.
            if (path.endsWith("_shulker_box") && item != class_1802.field_8545) {
                rel(r, item, 0.1, class_1802.field_8545);
            }
        }

        return r;
    }

    private static void p(Map<class_1792, Double> m, double coins, class_1792... items) {
        // Puts each item with the same price, replacing any value already mapped to that item.
        for (class_1792 i : items) m.put(i, coins);
    }

    private static void rel(List<Relative> r, class_1792 out, double extra, class_1792... in) {
        // Wraps the varargs array with List.of, which rejects null items and yields an
        // unmodifiable inputs list.
        r.add(new Relative(out, 1, List.of(in), extra));
    }
}
