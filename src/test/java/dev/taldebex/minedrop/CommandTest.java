/*
 * Drives the /minedrop commands through the host console and checks the chat text or the balance
 * MineDropServer stores, kept in hundredths of a coin: 12.5 prints as 12.50 and 3.5 stores 350.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.taldebex.minedrop.server.MineDropServer;

import java.util.UUID;

import net.minecraft.Connection;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class CommandTest extends HostTest {
    @Test
    void typedGiveThenBalanceShowsTheNewBalance() {
        String chat = printed(() -> {
            run("/minedrop give @s 12.5");
            run("/minedrop balance");
        });
        assertTrue(chat.contains("[Chat] Your balance: 12.50 coins"), chat);
    }

    @Test
    void setReachesEveryTargetTakeStopsAtZeroAndRefusalsChangeNothing() {
        class_3222 other = host.server.connect(new GameProfile(UUID.randomUUID(), "Other"), new Connection(), false);
        run("/minedrop set @a 3.5");
        assertEquals(350, MineDropServer.balance(player()));
        assertEquals(350, MineDropServer.balance(other));
        // Taking 5 from 3.50 would go below zero, so the balance stops at 0.
        run("/minedrop take Other 5");
        assertEquals(0, MineDropServer.balance(other));
        // A negative amount is refused and the balance stays at 350.
        run("/minedrop set @s -2");
        assertEquals(350, MineDropServer.balance(player()));
        // With permission level 0 the give is refused.
        player().permissionLevel = 0;
        run("/minedrop give @s 9");
        assertEquals(350, MineDropServer.balance(player()));
    }
}
