/*
 * Runs the client side of a crash betting round and draws it. launch and cashout send bet and
 * cashout payloads; the start and end payloads from the server drive the tab through IDLE, WAIT,
 * FLY and DONE. Each frame, update advances flightTime, turns it into a multiplier through
 * CrashRules, announces whole-number milestones and detects when the animation reaches the crash
 * point. render draws a control column and a sky viewport. The chart, rocket, particles, history
 * bar and centre readout all read the same flight fields.
 */
package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.economy.CrashRules;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.net.Payloads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_7833;
import org.lwjgl.glfw.GLFW;

/**
 * The Crash mode tab: an animated rocket climbing a live multiplier chart, with a
 * blocky sky, particle trail and explosion.
 */
@Environment(EnvType.CLIENT)
public final class CrashTab extends Tab {

	/**
	 * WAIT lasts from sending a bet until the start payload arrives. FLY covers the countdown, the
	 * live climb and any replay after the result is known. DONE follows 1.4 s after the explosion.
	 */
	@Environment(EnvType.CLIENT)
	private enum Phase { IDLE, WAIT, FLY, DONE }

	private static final class_1799 ROCKET = new class_1799(class_1802.field_8639);
	/**
	 * ARGB colours; burst picks two of them at random for each explosion.
	 */
	private static final int[] FIREWORK = {
			0xFFFF5A55, 0xFF6BE35A, 0xFF5A78FF, 0xFFFFE95A, 0xFFC15AFF,
			0xFF4FD8E8, 0xFFFF9FC8, 0xFFFFA64D, 0xFFFFFFFF, 0xFF9FE8FF };

	private final TextInput betInput = new TextInput(12, TextInput.digits(), class_2561.method_43470("1"), null);
	/**
	 * The auto-cashout field: blank, unparsable or below-minimum input means auto-cashout is off
	 * (autoValue returns 0).
	 */
	private final TextInput autoInput = new TextInput(7, TextInput.digits(), class_2561.method_43471("minedrop.ui.auto_off"), null);

	private Phase phase = Phase.IDLE;
	/**
	 * Screen time when the bet was sent; update drops back to IDLE if no start arrives within 4 s.
	 */
	private float waitSince;
	private long bet;
	private float flightTime; // time of flight since launch, seconds (negative before)
	/**
	 * launched means the countdown reached zero. ended means the end payload arrived.
	 * cashRequested blocks a second cashout send. exploded means the animation has reached the
	 * crash point.
	 */
	private boolean launched, ended, won, cashRequested, exploded;
	/**
	 * Multipliers times 100 as integers, so 250 stands for ×2.50 (tOf divides by 100).
	 */
	private int cashX100, crashX100;
	private long payout;
	/**
	 * fastSpeed is the replay rate after a win. cashedAt and explodedAt are screen times that
	 * drive the pop-in animations in renderCenter.
	 */
	private float fastSpeed = 3f, cashedAt, explodedAt;
	/**
	 * Highest whole multiplier already announced; it is reset to 1 so the first milestone fires at
	 * ×2.
	 */
	private int lastMilestone;

	@Environment(EnvType.CLIENT)
	private static final class Particle { float x, y, vx, vy, life, max, size, drag, gravity; int color; boolean twinkle; }
	private final List<Particle> parts = new ArrayList<>();
	private final Random random = new Random();
	/**
	 * emit carries fractional particle counts between frames. rocketAngle is the smoothed heading
	 * in degrees, with -90 pointing straight up. pendingBlast defers the burst to render, which
	 * knows the rocket's pixel position.
	 */
	private float emit, rocketAngle = -90f, shake;
	private boolean pendingBlast;

	public CrashTab(MineDropScreen screen) {
		super(screen);
	}

	@Override
	public boolean busy() {
		// Also true during the countdown, since ended is false then.
		return phase == Phase.FLY && !ended;
	}

	private boolean canCashout() {
		return phase == Phase.FLY && launched && !ended && !cashRequested;
	}

	private boolean canLaunch() {
		// Launching is allowed from idle, after DONE, or while a finished round is still being
		// replayed, e.g. right after cashing out.
		return (phase == Phase.IDLE || phase == Phase.DONE || (phase == Phase.FLY && ended)) && validBet() == 0;
	}

	/** 0 = valid, -1 = below minimum, otherwise the missing shortfall (>0). */
	private long validBet() {
		// Example: balance 500 and bet 800 gives 300, the amount still missing.
		long b = betValue();
		if (b < CrashRules.MIN_BET) return -1;
		if (b > ClientData.balance) return b - ClientData.balance;
		return 0;
	}

	private long betValue() {
		// A blank bet field counts as 100.
		if (betInput.value.isBlank()) return 100;
		return Money.parse(betInput.value);
	}

	private int autoValue() {
		// A comma is accepted as the decimal mark: "1,5" parses to 1.5 and rounds to 150; results
		// above MAX_X100 are clamped.
		String s = autoInput.value.replace(',', '.').trim();
		if (s.isEmpty()) return 0;
		try {
			int x = (int) Math.round(Double.parseDouble(s) * 100.0);
			return x < CrashRules.MIN_AUTO_X100 ? 0 : Math.min(CrashRules.MAX_X100, x);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void launch() {
		if (!canLaunch()) return;
		// Switching to WAIT first makes canLaunch false, so repeated presses send nothing until
		// the round resolves or the 4 s timeout passes.
		phase = Phase.WAIT;
		waitSince = screen.time();
		ClientPlayNetworking.send(new Payloads.CrashBet(betValue(), autoValue()));
	}

	private void cashout() {
		if (!canCashout()) return;
		// Set before sending so that neither the space key nor the button can send a second
		// cashout; the button is also drawn disabled afterwards.
		cashRequested = true;
		ClientPlayNetworking.send(Payloads.CrashCashout.INSTANCE);
	}

	public void onStart(Payloads.CrashStart start) {
		// Every per-round field is reset here, so no state from the previous round leaks into the
		// new flight.
		phase = Phase.FLY;
		bet = start.bet();
		// flightTime starts negative by the countdown: launchInMs 3000 gives flightTime = -3, and
		// launch happens when it reaches 0.
		flightTime = -start.launchInMs() / 1000f;
		exploded = false;
		cashRequested = false;
		won = false;
		ended = false;
		launched = false;
		crashX100 = 0;
		cashX100 = 0;
		payout = 0;
		lastMilestone = 1;
		emit = 0;
		rocketAngle = -90f;
		shake = 0;
		pendingBlast = false;
		parts.clear();
		Sfx.ignite();
	}

	public void onEnd(Payloads.CrashEnd end) {
		if (phase != Phase.FLY) {
			// No flight is being animated: only report a win.
			if (end.won()) {
				screen.notice(class_2561.method_43469("minedrop.ui.cashed", CrashRules.text(end.cashX100())).method_27693(" · +" + Money.format(end.payout())), false);
			}
			return;
		}
		// The result is only stored here: the flight keeps animating, and update triggers the
		// explosion once the animated multiplier reaches crashX100.
		ended = true;
		won = end.won();
		cashX100 = end.cashX100();
		crashX100 = end.crashX100();
		payout = end.payout();
		// Flight time at which the curve reaches the crash multiplier.
		float tCrash = tOf(crashX100);
		if (won) {
			cashedAt = screen.time();
			// After a win the rest of the flight is replayed up to the crash point in about 2.2 s,
			// never slower than 3×. Example: tCrash 20, flightTime 5 gives 15 / 2.2 ≈ 6.8×.
			fastSpeed = Math.max(3f, (tCrash - flightTime) / 2.2f); // resolve in ~2.2s
			Sfx.cashout();
		}
	}

	/**
	 * Inverts the growth: t = ln(x100 / 100) / GROWTH, so x100 100 gives 0 and larger multipliers
	 * give later times.
	 */
	private static float tOf(int x100) {
		return (float) (Math.log(x100 / 100.0) / CrashRules.GROWTH);
	}

	public void update(float dt) {
		// A bet that never gets a start payload is abandoned after 4 s, which re-enables the
		// launch button.
		if (phase == Phase.WAIT && screen.time() - waitSince > 4f) phase = Phase.IDLE;
		if (phase != Phase.FLY) return;

		if (!exploded) {
			// Speed is 1 while live, 1.6 after a loss to reach the crash sooner, and fastSpeed
			// after a win.
			float speed = ended ? (won ? fastSpeed : 1.6f) : 1f;
			flightTime += dt * speed;
			if (!launched && flightTime >= 0) {
				launched = true;
				Sfx.launch();
			}
			double m = CrashRules.multAt(flightTime);
			// The frame step can overshoot the crash, so flightTime is pinned to the crash time and the
			// rocket and curve stop exactly at crashX100.
			if (ended && m * 100.0 >= crashX100) {
				flightTime = tOf(crashX100);
				explode();
			} else if (!ended || won) {
				// Milestones are tracked while live and during a winning replay, but only
				// announced while live. Pitch is 0.7 + 0.1 × ms, capped at ms 12, giving 1.9.
				int ms = (int) Math.floor(m);
				if (ms > lastMilestone) {
					lastMilestone = ms;
					if (!ended) {
						Sfx.milestone(0.7f + Math.min(ms, 12) * 0.1f);
						screen.ui.pulse("crashMile");
					}
				}
			}
		} else if (screen.time() - explodedAt > 1.4f) {
			phase = Phase.DONE;
		}
	}

	private void explode() {
		exploded = true;
		explodedAt = screen.time();
		pendingBlast = true;
		shake = 0.45f;
		// A louder blast variant plays for crashes at ×5.00 and above.
		Sfx.blast(crashX100 >= 500);
	}

	@Override
	public boolean keyPressed(int key) {
		if (key == GLFW.GLFW_KEY_SPACE) {
			// Space does double duty: it cashes out while that is possible and otherwise tries to
			// launch.
			if (canCashout()) cashout(); else launch();
			return true;
		}
		return false;
	}

	public void onClose() {
		// Cash out a climbing rocket when the screen closes.
		if (phase == Phase.FLY && launched && !ended && !cashRequested) {
			ClientPlayNetworking.send(Payloads.CrashCashout.INSTANCE);
		}
	}

	@Override
	public void render(Ui ui, float x, float y, float w, float h) {
		// The control column takes 30% of the width, clamped to 150–196 px; e.g. w 600 gives 180.
		float lw = Math.round(clamp(w * 0.30f, 150f, 196f));
		renderControls(ui, x, y, lw, h);
		renderSky(ui, x + lw + 8, y, w - lw - 8, h);
	}

	private void renderControls(Ui ui, float x, float y, float w, float h) {
		class_332 g = ui.g;
		Draw.slot(g, x, y, w, h, 0xC0101115);
		float px = x + 8, pw = w - 16, yy = y + 8;
		// Bet and auto chips are disabled while a bet is pending or a rocket is climbing with no
		// result yet.
		boolean locked = phase == Phase.WAIT || (phase == Phase.FLY && !ended);

		Widgets.heading(ui, class_2561.method_43471("minedrop.ui.bet"), px, yy);
		yy += 13;
		betInput.render(ui, px, yy, pw, 18, false);
		Draw.coin(g, px + pw - 13, yy + 5, 8);
		yy += 21;
		String[] labels = {"½", "×2", "+10", null};
		float cw = (pw - 9) / 4f;
		for (int i = 0; i < 4; i++) {
			final int k = i;
			class_2561 l = labels[i] != null ? class_2561.method_43470(labels[i]) : class_2561.method_43471("minedrop.ui.max");
			Widgets.chip(ui, "cbet" + i, px + i * (cw + 3), yy, cw, 15, l, false, !locked, () -> {
				// Chips halve, double, add 1000 or take the whole balance. The result is clamped
				// to [MIN_BET, max(MIN_BET, balance)]; e.g. balance 500 and bet 400 doubled gives
				// 800, clamped to 500.
				long b = Math.max(0, betValue());
				long v = switch (k) {
					case 0 -> b / 2;
					case 1 -> b * 2;
					case 2 -> b + 1000;
					default -> ClientData.balance;
				};
				v = Math.max(CrashRules.MIN_BET, Math.min(v, Math.max(CrashRules.MIN_BET, ClientData.balance)));
				// Spaces are stripped from the formatted amount before it goes into the bet field.
				betInput.set(Money.format(v).replace(" ", ""));
			});
		}
		yy += 24;

		Widgets.heading(ui, class_2561.method_43471("minedrop.ui.auto"), px, yy);
		yy += 13;
		autoInput.render(ui, px, yy, pw, 18, false);
		Draw.text(g, class_2561.method_43470("×"), px + pw - 11, yy + 5.5f, 0xFF5E6470, 1, false);
		yy += 21;
		String[] autos = {"1.5", "2", "5", "10"};
		for (int i = 0; i < 4; i++) {
			final String a = autos[i];
			// A chip shows as selected when the current auto value equals it; clicking a selected
			// chip clears the field.
			boolean sel = autoValue() == (int) Math.round(Double.parseDouble(a) * 100);
			Widgets.chip(ui, "cauto" + i, px + i * (cw + 3), yy, cw, 15, class_2561.method_43470("×" + a), sel, !locked, () -> autoInput.set(sel ? "" : a));
		}
		yy += 22;

		// Chance + potential profit at the auto-cashout target.
		int auto = autoValue();
		long b = Math.max(0, betValue());
		if (auto > 0) {
			class_2561 ch = class_2561.method_43469("minedrop.ui.reach_chance", String.format(Locale.ROOT, "%.1f%%", CrashRules.chanceToReach(auto) * 100));
			Draw.text(g, Draw.fit(ch, (int) pw), px, yy, 0xFF9DA3AE, 1, true);
			yy += 11;
			class_2561 pot = class_2561.method_43469("minedrop.ui.potential", Money.format(CrashRules.payout(b, auto)));
			Draw.text(g, Draw.fit(pot, (int) pw), px, yy, 0xFFFFD21F, 1, true);
			yy += 11;
		} else {
			List<class_5481> lines = Draw.font().method_1728(class_2561.method_43471("minedrop.ui.crash_hint"), (int) pw);
			for (int i = 0; i < Math.min(3, lines.size()); i++) {
				Draw.text(g, lines.get(i), px, yy, 0xFF5E6470);
				yy += 10;
			}
		}

		float bh = 30;
		float by = y + h - bh - 8;
		// The second test keeps the cashout button visible, but disabled, after a cashout has been
		// requested. The amount shown is the payout at the current elapsed milliseconds.
		if (canCashout() || (phase == Phase.FLY && launched && !ended)) {
			long now = CrashRules.payout(bet, CrashRules.x100At((long) (flightTime * 1000f)));
			float pulse = 0.5f + 0.5f * (float) Math.sin(ui.time * 10f);
			Draw.glow(g, px + pw / 2f, by + bh / 2f, pw * 0.6f, Draw.withAlpha(0xFF46E07E, (int) (40 + 50 * pulse)));
			Widgets.button(ui, "crashgo", px, by, pw, bh, class_2561.method_43471("minedrop.ui.cashout").method_27692(class_124.field_1067), Money.format(now), Widgets.Style.GREEN, !cashRequested, this::cashout);
		} else if (phase == Phase.FLY && !launched) {
			Widgets.button(ui, "crashgo", px, by, pw, bh, class_2561.method_43471("minedrop.ui.launching"), Widgets.Style.GHOST, false, () -> {});
			// The bar fills over the last 1.2 s of the countdown: flightTime -1.2 gives 0,
			// flightTime 0 gives full.
			float f = clamp(1f + flightTime / 1.2f, 0f, 1f);
			Draw.rect(g, Math.round(px), Math.round(by + bh + 2), Math.round(px + pw), Math.round(by + bh + 5), 0xFF000000);
			Draw.rect(g, Math.round(px) + 1, Math.round(by + bh + 3), Math.round(px + 1 + (pw - 2) * f), Math.round(by + bh + 4), 0xFFFFA53A);
		} else {
			long miss = validBet();
			// Launching is disabled while waiting even with a valid bet; the label switches to
			// "not enough" only when the shortfall is positive.
			boolean ok = miss == 0 && phase != Phase.WAIT;
			class_2561 label = class_2561.method_43471(miss > 0 ? "minedrop.ui.not_enough" : "minedrop.ui.launch").method_27692(class_124.field_1067);
			Widgets.button(ui, "crashgo", px, by, pw, bh, label, Money.format(miss > 0 ? miss : Math.max(0, b)), ok ? Widgets.Style.PRIMARY : Widgets.Style.GHOST, ok, this::launch);
		}
	}

	/**
	 * Starts at -1 so the first render records the size without pulsing.
	 */
	private int lastHistorySize = -1;

	private void renderSky(Ui ui, float x, float y, float w, float h) {
		class_332 g = ui.g;
		// Snap the viewport rect to whole pixels.
		float ix = Math.round(x), iy = Math.round(y);
		float iw = Math.round(w), ih = Math.round(h);

		// Shake decays by 3 per second, so the 0.45 set in explode lasts 0.15 s. The offset is up
		// to ±2 × shake pixels.
		shake = Math.max(0, shake - ui.dt * 3f);
		float sx = shake > 0 ? (random.nextFloat() - 0.5f) * 4 * shake : 0;
		float sy = shake > 0 ? (random.nextFloat() - 0.5f) * 4 * shake : 0;

		// Background + clipped sky.
		Draw.gradV(g, ix + 1, iy + 1, ix + iw - 1, iy + ih - 1, 0xFF070B22, 0xFF1D1540);
		ui.clip(ix + 1, iy + 1, ix + iw - 1, iy + ih - 1);
		g.method_51448().method_22903();
		// Shake translates everything drawn until the matching pop before the history bar.
		g.method_51448().method_46416(sx, sy, 0);

		// Stars (seeded; positions persist, brightness twinkles).
		Random r = new Random(99);
		for (int i = 0; i < 70; i++) {
			float stx = ix + r.nextFloat() * iw, sty = iy + r.nextFloat() * ih * 0.8f;
			float tw = 0.5f + 0.5f * (float) Math.sin(ui.time * (1f + r.nextFloat() * 2f) + i);
			int s = r.nextFloat() < 0.15f ? 2 : 1;
			Draw.rect(g, Math.round(stx), Math.round(sty), Math.round(stx) + s, Math.round(sty) + s, Draw.withAlpha(0xFFFFFFFF, (int)(60 + 150 * tw)));
		}
		// Moon.
		float mx = ix + iw - 44, my = iy + 26;
		Draw.glow(g, mx + 8, my + 8, 26, 0x20C8D8FF);
		Draw.rect(g, mx, my, mx + 16, my + 16, 0xFFE9EEDB);
		Draw.rect(g, mx + 3, my + 4, mx + 6, my + 7, 0xFFC4CBB4);
		Draw.rect(g, mx + 9, my + 9, mx + 13, my + 12, 0xFFC4CBB4);
		Draw.rect(g, mx + 10, my + 3, mx + 12, my + 5, 0xFFD2D8C2);
		// Ground.
		float block = 12;
		float baseY = iy + ih - block * 2;
		int cols = (int) Math.ceil(iw / block) + 1;
		for (int i = 0; i < cols; i++) {
			// hgt is fixed at 2, so the ground is two blocks tall and its top equals baseY.
			int hgt = 2;
			float bx = ix + i * block, top = iy + ih - hgt * block;
			Draw.blocks(g, "grass_block_side", bx, top, block, block, block, 0xFF5A6488, 0xFF46506E);
			if (hgt > 1) Draw.blocks(g, "dirt", bx, top + block, block, (hgt - 1) * block, block, 0xFF46506E, 0xFF2E3450);
		}

		// Chart viewport.
		float padL = 34, padR = 30, padT = 44;
		// Clamped so the countdown's negative time draws the chart at its start.
		float t = Math.max(0f, flightTime);
		double m = (phase == Phase.FLY || phase == Phase.DONE) ? CrashRules.multAt(t) : 1.0;
		// Once exploded, the displayed multiplier is pinned to the crash value.
		if (exploded) m = crashX100 / 100.0;
		// Axis ranges keep some headroom above the current time and multiplier.
		float tMax = Math.max(8f, t * 1.18f + 0.6f);
		double mMax = Math.max(2.0, m * 1.22);
		float gx0 = ix + padL, gx1 = ix + iw - padR, gy0 = iy + padT, gy1 = baseY;
		// Maps ×1 to the ground line gy1 and mMax to gy0.
		DoubleUnaryOperator yOf = mm -> gy1 - (mm - 1.0) / (mMax - 1.0) * (gy1 - gy0);

		// Grid lines with multiplier labels.
		double step = niceStep((mMax - 1.0) / 4.0);
		for (double gm = 1.0; gm <= mMax + 1e-9; gm += step) {
			float ly = (float) yOf.applyAsDouble(gm);
			for (float lx = gx0; lx < gx1; lx += 6) Draw.rect(g, Math.round(lx), Math.round(ly), Math.round(lx) + 3, Math.round(ly) + 1, 0x22FFFFFF);
			String lab = gm == Math.floor(gm) ? ("×" + (int) gm) : String.format(Locale.ROOT, "×%.1f", gm);
			Draw.text(g, class_2561.method_43470(lab), ix + 4, ly - 4, 0x88C8CCFF, 1, false);
		}

		// Curve samples, tinted by height; busted runs go red.
		int n = 64;
		float[] xs = new float[n], ys = new float[n];
		int[] cs = new int[n];
		for (int i = 0; i < n; i++) {
			float ti = t * i / (n - 1);
			// Samples run from 0 to t. Taking the min with m keeps the curve from rising above the
			// crash value after the explosion.
			double mi = Math.min(m, CrashRules.multAt(ti));
			xs[i] = gx0 + (ti / tMax) * (gx1 - gx0);
			ys[i] = (float) yOf.applyAsDouble(mi);
			// A lost run is drawn as an orange-to-red gradient along the curve instead of height
			// colours.
			cs[i] = (exploded && !won) ? Draw.lerp(0xFFFF8A5A, 0xFFFF3B3B, (float) i / n) : multColor(mi);
		}
		boolean flying = phase == Phase.FLY || phase == Phase.DONE;
		if (flying && t > 0) {
			int fill = (exploded && !won) ? 0x55FF3B3B : Draw.withAlpha(multColor(m), 80);
			Draw.areaUnder(g, xs, ys, n, gy1, fill, fill & 0xFFFFFF);
			Draw.polyline(g, xs, ys, n, 2.5f, cs);
		}
		if (won && cashX100 > 0) {
			// The marker's time is capped at t, so it never appears ahead of the rocket during a
			// fast replay.
			float ct = Math.min(t, tOf(cashX100));
			float cxp = gx0 + (ct / tMax) * (gx1 - gx0), cyp = (float) yOf.applyAsDouble(cashX100 / 100.0);
			Draw.rect(g, Math.round(cxp) - 2, Math.round(cyp) - 2, Math.round(cxp) + 3, Math.round(cyp) + 3, 0xFF000000);
			Draw.rect(g, Math.round(cxp) - 1, Math.round(cyp) - 1, Math.round(cxp) + 2, Math.round(cyp) + 2, 0xFF46E07E);
			class_2561 lab = class_2561.method_43470(CrashRules.text(cashX100));
			Draw.text(g, lab, cxp - Draw.width(lab) / 2f, cyp - 13, 0xFF46E07E, 1, true);
		}

		// Rocket + trail. Before launch the rocket sits at the bottom-left.
		float rx, ry, ang;
		if (flying && launched) {
			rx = gx0 + (t / tMax) * (gx1 - gx0);
			ry = (float) yOf.applyAsDouble(m);
			// dx is pixels per second along the time axis, and dy is the multiplier's slope,
			// GROWTH × m, scaled to pixels. It is negative because screen y grows downward.
			double dx = (gx1 - gx0) / tMax, dy = -CrashRules.GROWTH * m * (gy1 - gy0) / (mMax - 1.0);
			ang = (float) Math.toDegrees(Math.atan2(dy, dx));
		} else {
			rx = gx0;
			ry = gy1 - 8;
			ang = -90f;
		}
		// Smooth the angle, wrapping so it never takes the long way round.
		float turn = ((ang - rocketAngle + 540f) % 360f) - 180f;
		// Exponential smoothing: at dt 0.05 the rocket covers 1 − e^-0.35 ≈ 30% of the remaining
		// turn.
		rocketAngle += turn * (1f - (float) Math.exp(-ui.dt * 7f));
		if (!flying || !launched) rocketAngle = -90f;
		ang = rocketAngle;

		updateParticles(ui.dt, rx, ry, ang, flying);
		renderParticles(g);
		// The rocket itself disappears once exploded; only particles and the flash remain.
		if (!exploded) {
			g.method_51448().method_22903();
			Draw.lift(g, 10);
			g.method_51448().method_46416(rx, ry, 0);
			g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(ang + 90));
			Draw.item(g, ROCKET, -13, -13, 26);
			g.method_51448().method_22909();
		}

		// Explosion burst on the first rendered frame after the crash.
		if (pendingBlast) {
			pendingBlast = false;
			// rx and ry are the crash point here, because update pinned flightTime to the crash
			// time.
			burst(rx, ry);
		}
		float since = screen.time() - explodedAt;
		// The flash lasts 0.35 s: its radius grows from 22 by 110 px per second while alpha fades
		// from 180 to 0.
		if (exploded && since < 0.35f) {
			g.method_51448().method_22903();
			Draw.lift(g, 250);
			Draw.glow(g, rx, ry, 22 + since * 110, Draw.withAlpha(0xFFFFF4D0, (int) (180 * (1 - since / 0.35f))));
			g.method_51448().method_22909();
		}

		g.method_51448().method_22909(); // shake

		// History bar, drawn inside the clip.
		renderHistory(ui, ix + 6, iy + 6, iw - 12);

		// Center display.
		renderCenter(ui, ix, iy, iw, ih);
		ui.unclip();
		// The frame is drawn after unclipping so its border is not cut off.
		Draw.slot(g, ix, iy, iw, ih, 0x00000000);
	}

	private void renderCenter(Ui ui, float x, float y, float w, float h) {
		class_332 g = ui.g;
		g.method_51448().method_22903();
		Draw.lift(g, 300);
		float cx = x + w / 2f, cy = y + h * 0.36f;
		// The centre numbers use scale 4 when the sky is at least 330 px wide, otherwise 3.
		float big = w >= 330 ? 4f : 3f;
		if (phase == Phase.IDLE || phase == Phase.WAIT) {
			Draw.center(g, class_2561.method_43470("×1.00").method_27692(class_124.field_1067), cx, cy - 4 * big, 0x66FFFFFF, big, true);
			g.method_51448().method_22909();
			return;
		}
		if (!launched) {
			// Countdown to launch.
			float left = Math.max(0f, -flightTime);
			class_2561 c = class_2561.method_43470(String.format(Locale.ROOT, "%.1f", left)).method_27692(class_124.field_1067);
			Draw.center(g, class_2561.method_43471("minedrop.ui.launching"), cx, cy - 4 * big - 12, 0xFFFFC66B, 1f, true);
			Draw.center(g, c, cx, cy - 4 * big, 0xFFFFE9A8, big, true);
			g.method_51448().method_22909();
			return;
		}
		double m = exploded ? crashX100 / 100.0 : CrashRules.multAt(Math.max(0f, flightTime));
		// The live value is floored, e.g. ×2.349 shows as 234, so the readout never runs ahead of
		// the curve.
		int x100 = exploded ? crashX100 : (int) Math.floor(m * 100);
		int col = exploded ? 0xFFFF4D4D : multColor(m);
		// For 0.25 s after a milestone pulse the number swells by up to 12% along a half sine.
		float bump = ui.since("crashMile") < 0.25f ? (float) Math.sin(Math.PI * ui.since("crashMile") / 0.25) * 0.12f : 0f;
		float sc = big * (1f + bump);
		class_2561 mult = class_2561.method_43470(CrashRules.text(x100)).method_27692(class_124.field_1067);
		Draw.center(g, mult, cx, cy - 4 * sc, col, sc, true);
		float ly = cy + 4 * big + 6;
		if (exploded) {
			// easeOutBack over 0.35 s scales the "crashed" label in around its own centre.
			float pop = easeOutBack((screen.time() - explodedAt) / 0.35f);
			g.method_51448().method_22903();
			g.method_51448().method_46416(cx, ly + 6, 0); g.method_51448().method_22905(pop, pop, 1);
			Draw.center(g, class_2561.method_43471("minedrop.ui.crashed").method_27692(class_124.field_1067), 0, -4, 0xFFFF6A5A, 2f, true);
			g.method_51448().method_22909();
			ly += 20;
		}
		if (won) {
			float pop = easeOutBack((screen.time() - cashedAt) / 0.4f);
			class_2561 c = class_2561.method_43469("minedrop.ui.cashed", CrashRules.text(cashX100)).method_27692(class_124.field_1067);
			String amount = "+" + Money.format(payout);
			// Plate width: both label segments plus padding.
			float tw = Draw.width(c) + 10 + Draw.moneyWidth(amount, 1) + 16;
			g.method_51448().method_22903();
			g.method_51448().method_46416(cx, ly + 8, 0); g.method_51448().method_22905(pop, pop, 1);
			Widgets.plate(ui, -tw / 2f, -8, tw, 17, 0xFF5BE38B, 0xFF1E9A4C, false);
			Draw.text(g, c, -tw / 2f + 8, -3.5f, 0xFF06210F, 1, false);
			// The amount starts at the label's 8 px inset plus its width plus the 10 px gap,
			// matching the plate width sum above.
			Draw.money(g, amount, -tw / 2f + 18 + Draw.width(c), -3.5f, 0xFF06210F, 1, false);
			g.method_51448().method_22909();
		}
		g.method_51448().method_22909();
	}

	private void renderHistory(Ui ui, float x, float y, float w) {
		class_332 g = ui.g;
		List<Integer> hist = ClientData.crashHistory;
		// Hide the newest result while a cashed-out rocket is still flying.
		int skip = (phase == Phase.FLY && ended && !exploded) ? 1 : 0;
		// When the visible count grows, a pulse slides the row in from 36 px to the left and
		// flashes the first visible entry from white.
		int visible = hist.size() - skip;
		if (visible != lastHistorySize) {
			if (lastHistorySize >= 0 && visible > lastHistorySize) ui.pulse("crashHist");
			lastHistorySize = visible;
		}
		float slide = 1f - easeOutQuart(ui.since("crashHist") / 0.35f);
		float px = x - slide * 36, py = y;
		g.method_51448().method_22903();
		Draw.lift(g, 280);
		for (int i = skip; i < hist.size(); i++) {
			int v = hist.get(i);
			class_2561 t = class_2561.method_43470(CrashRules.text(v));
			float pw = Draw.width(t) + 8;
			// Entries stop before running into a 40 px margin at the right edge.
			if (px + pw > x + w - 40) break;
			// Below ×2 is red, below ×10 green, anything higher gold.
			int col = v < 200 ? 0xFFFF6A5A : (v < 1000 ? 0xFF46E07E : 0xFFFFD21F);
			Draw.slot(g, px, py, pw, 13, 0xD0101014);
			Draw.text(g, t, px + 4, py + 3, (i == skip && slide > 0) ? Draw.lerp(col, 0xFFFFFFFF, slide) : col, 1, true);
			px += pw + 3;
		}
		g.method_51448().method_22909();
	}

	private static int multColor(double m) {
		// White to gold across ×1–2, gold to orange across ×2–5, orange to purple across ×5–20;
		// e.g. ×3.5 sits halfway between gold and orange.
		if (m < 2) return Draw.lerp(0xFFFFFFFF, 0xFFFFD21F, (float) (m - 1));
		if (m < 5) return Draw.lerp(0xFFFFD21F, 0xFFFF8A2A, (float) ((m - 2) / 3));
		if (m < 20) return Draw.lerp(0xFFFF8A2A, 0xFFE040FB, (float) ((m - 5) / 15));
		return 0xFFE040FB;
	}

	private static double niceStep(double raw) {
		double[] steps = {0.25, 0.5, 1, 2, 5, 10, 20, 50, 100, 200, 500};
		// Returns the smallest listed step not below raw, or 1000 when raw exceeds 500.
		for (double s : steps) if (s >= raw) return s;
		return 1000;
	}

	// --- Particles ---------------------------------------------------------------

	private void updateParticles(float dt, float rx, float ry, float ang, boolean flying) {
		// Emission runs at 70 particles per second after launch and 25 during the countdown.
		// Fractions carry over: dt 0.016 × 70 = 1.12 spawns one and keeps 0.12.
		if (flying && !exploded) {
			double a = Math.toRadians(ang);
			// Particles spawn 9 px behind the rocket's centre along its heading.
			float tailX = rx - (float) Math.cos(a) * 9, tailY = ry - (float) Math.sin(a) * 9;
			emit += dt * (launched ? 70 : 25);
			while (emit >= 1) {
				emit -= 1;
				Particle p = new Particle();
				p.x = tailX + (random.nextFloat() - 0.5f) * 3;
				p.y = tailY + (random.nextFloat() - 0.5f) * 3;
				float sp = launched ? 10 + random.nextFloat() * 25 : 8 + random.nextFloat() * 14;
				// After launch, exhaust sprays opposite the heading within ±0.4 rad; before launch
				// it spreads upward within ±0.8 rad.
				double back = launched ? a + Math.PI + (random.nextFloat() - 0.5f) * 0.8f
						: -Math.PI / 2 + (random.nextFloat() - 0.5f) * 1.6f;
				p.vx = (float) Math.cos(back) * sp;
				p.vy = (float) Math.sin(back) * sp;
				p.max = p.life = 0.35f + random.nextFloat() * 0.5f;
				p.size = random.nextFloat() < 0.3f ? 2 : 1;
				p.gravity = 30;
				p.drag = 1.5f;
				p.color = random.nextFloat() < 0.5f ? 0xFFFFF6C8 : (random.nextFloat() < 0.5f ? 0xFFFFC34A : 0xFFFF8A3A);
				parts.add(p);
				// Smoke has no gravity and starts with upward velocity, so it drifts slowly up.
				if (random.nextFloat() < 0.12f) { // occasional smoke
					Particle s = new Particle();
					s.x = tailX; s.y = tailY;
					s.vx = (random.nextFloat() - 0.5f) * 6; s.vy = -4 - random.nextFloat() * 6;
					s.max = s.life = 0.8f + random.nextFloat() * 0.8f;
					s.size = 3 + random.nextInt(2);
					s.color = 0xFF8A8FA0; s.drag = 0.5f;
					parts.add(s);
				}
			}
		}
		Iterator<Particle> it = parts.iterator();
		while (it.hasNext()) {
			Particle p = it.next();
			p.life -= dt;
			if (p.life <= 0) { it.remove(); continue; }
			// Velocity decays exponentially by drag, and gravity then adds downward speed.
			float d = (float) Math.exp(-p.drag * dt);
			p.vx *= d;
			p.vy = p.vy * d + p.gravity * dt;
			p.x += p.vx * dt;
			p.y += p.vy * dt;
		}
		// The list is capped at 900, dropping the oldest entries first.
		if (parts.size() > 900) parts.subList(0, parts.size() - 900).clear();
	}

	private void burst(float x, float y) {
		int c1 = FIREWORK[random.nextInt(FIREWORK.length)], c2 = FIREWORK[random.nextInt(FIREWORK.length)];
		int count = 110;
		for (int i = 0; i < count; i++) {
			Particle p = new Particle();
			p.x = x; p.y = y;
			// Angles are evenly spaced around a full circle with slight jitter, giving a
			// ring-shaped burst.
			double a = 2 * Math.PI * i / count + random.nextFloat() * 0.1f;
			float sp = 45 + random.nextFloat() * 70;
			p.vx = (float) Math.cos(a) * sp;
			p.vy = (float) Math.sin(a) * sp;
			p.max = p.life = 0.9f + random.nextFloat() * 0.9f;
			p.size = random.nextFloat() < 0.4f ? 2 : 1;
			p.drag = 2.2f; p.gravity = 26; p.twinkle = true;
			p.color = random.nextBoolean() ? c1 : c2;
			parts.add(p);
		}
	}

	private void renderParticles(class_332 g) {
		if (parts.isEmpty()) return;
		g.method_51448().method_22903();
		Draw.lift(g, 12);
		int n = parts.size();
		float[] r = new float[n * 4];
		int[] c = new int[n];
		for (int i = 0; i < n; i++) {
			Particle p = parts.get(i);
			float k = p.life / p.max;
			// Twinkle particles in their second half are invisible on 35% of frames; others fade
			// out over the last two thirds of their life (k × 1.5, capped at 1).
			float alpha = p.twinkle && k < 0.5f
					? (random.nextFloat() < 0.35f ? 0f : k * 2f)
					: Math.min(1f, k * 1.5f);
			c[i] = Draw.alpha(p.color, p.size >= 3 ? alpha * 0.45f : alpha);
			// Smoke grows from 0.6× to 1.6× its size as it fades, and is drawn at 45% alpha.
			float s = p.size >= 3 ? p.size * (1.6f - k) : p.size;
			r[i * 4] = Math.round(p.x); r[i * 4 + 1] = Math.round(p.y);
			r[i * 4 + 2] = Math.round(p.x + s); r[i * 4 + 3] = Math.round(p.y + s);
		}
		Draw.rects(g, r, c, n);
		g.method_51448().method_22909();
	}

	// Test hook: places a bet with the given inputs.
	public void devBet(String coins, String auto) {
		betInput.set(coins);
		autoInput.set(auto);
		// Forcing IDLE makes the launch depend only on bet validity, whatever round was in
		// progress.
		phase = Phase.IDLE;
		launch();
	}
}
