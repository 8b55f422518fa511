/*
 * Registers the /minedrop command tree through Brigadier. balance and price report on the calling
 * player, while give, take, set, freecase, dump and reload are guarded by method_9259(2) and work
 * on selected targets or on server-wide data through MineDropServer and PriceDump. The give, take
 * and set subcommands share one handler, change, which reads the targets and coins arguments and
 * picks its arithmetic from a sign code.
 */
package dev.taldebex.minedrop.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.taldebex.minedrop.economy.Money;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class MineDropCommand {
    private MineDropCommand() {
    }

    public static void register(CommandDispatcher<class_2168> d) {
        // Each subcommand is a literal child of the root; targets and coins are nested arguments,
        // so give, take and set execute only when both are supplied.
        d.register(class_2170.method_9247("minedrop")
                .then(class_2170.method_9247("balance").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    ctx.getSource().method_9226(() -> class_2561.method_43469("minedrop.cmd.balance",
                            Money.format(MineDropServer.balance(p))), false);
                    return 1;
                }))
                .then(class_2170.method_9247("price").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    // The stack from method_6047 is priced through the shared price table, and a
                    // value of 0 or less is reported as having no price.
                    class_1799 st = p.method_6047();
                    long v = MineDropServer.prices().value(st);
                    // The lambda captures v and st, which is why both are computed before the
                    // message is built.
                    ctx.getSource().method_9226(() -> v > 0
                            ? class_2561.method_43469("minedrop.cmd.price", st.method_7954(), Money.format(v))
                            : class_2561.method_43471("minedrop.cmd.no_price"), false);
                    return 1;
                }))
                .then(class_2170.method_9247("give").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("coins", DoubleArgumentType.doubleArg(0))
                                        .executes(ctx -> change(ctx, 1)))))
                .then(class_2170.method_9247("take").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("coins", DoubleArgumentType.doubleArg(0))
                                        .executes(ctx -> change(ctx, -1)))))
                .then(class_2170.method_9247("set").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("coins", DoubleArgumentType.doubleArg(0))
                                        .executes(ctx -> change(ctx, 0)))))
                .then(class_2170.method_9247("freecase").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(ctx -> {
                                    // Resets the free case for each selected player, and the
                                    // command result is the number of players affected.
                                    Collection<class_3222> ps =
                                            class_2186.method_9312(ctx, "targets");
                                    ps.forEach(MineDropServer::resetFreeCase);
                                    ctx.getSource().method_9226(() -> class_2561.method_43469("minedrop.cmd.freecase", ps.size()), true);
                                    return ps.size();
                                })))
                .then(class_2170.method_9247("dump").requires(s -> s.method_9259(2))
                        .executes(ctx -> {
                            try {
                                // Writes the dump from the current prices and cases, then reports
                                // the returned directory as an absolute path.
                                Path dir = PriceDump.write(ctx.getSource().method_9211(),
                                        MineDropServer.prices(), MineDropServer.cases());
                                ctx.getSource().method_9226(() -> class_2561.method_43469("minedrop.cmd.dumped",
                                        dir.toAbsolutePath().toString()), false);
                            } catch (IOException e) {
                                // An IOException is shown to the source as its toString text, and
                                // the command still returns 1.
                                ctx.getSource().method_9213(class_2561.method_43470(e.toString()));
                            }
                            return 1;
                        }))
                .then(class_2170.method_9247("reload").requires(s -> s.method_9259(2))
                        .executes(ctx -> {
                            // The reload runs before the message is built, so the item and case
                            // counts reflect the newly loaded data.
                            MineDropServer.onReload(ctx.getSource().method_9211());
                            ctx.getSource().method_9226(() -> class_2561.method_43469("minedrop.cmd.reloaded",
                                    MineDropServer.prices().items().size(), MineDropServer.cases().size()), true);
                            return 1;
                        })));
    }

    // 0 = set, 1 = give, -1 = take.
    private static int change(CommandContext<class_2168> ctx, int sign) throws CommandSyntaxException {
        Collection<class_3222> ps = class_2186.method_9312(ctx, "targets");
        // The coins argument rejects negatives at parse time, so direction comes only from sign;
        // the amount is converted once by Money.ofCoins and reused for every target.
        long cents = Money.ofCoins(DoubleArgumentType.getDouble(ctx, "coins"));
        for (class_3222 p : ps) {
            long cur = MineDropServer.balance(p);
            // set writes the converted amount directly, while give and take add sign times it to
            // each target's current balance; for example, a balance of 500 with take 200 becomes
            // 300.
            MineDropServer.setBalance(p, sign == 0 ? cents : cur + sign * cents);
        }
        ctx.getSource().method_9226(() -> class_2561.method_43469("minedrop.cmd.changed", ps.size()), true);
        // Returns the number of targets changed as the command result.
        return ps.size();
    }
}
