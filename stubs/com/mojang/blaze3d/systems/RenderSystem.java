// Stand-in for the game's RenderSystem: render state calls are accepted. Rendering is not
// rebuilt.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.class_2960;

/**
 * Every method here does nothing; the game's RenderSystem changes the render state.
 */
public final class RenderSystem {
    private RenderSystem() {}

    public static void setShaderTexture(int unit, class_2960 texture) {}

    public static void setShader(Supplier<?> shader) {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void blendFuncSeparate(GlStateManager.class_4535 srcColor, GlStateManager.class_4534 dstColor,
                                         GlStateManager.class_4535 srcAlpha, GlStateManager.class_4534 dstAlpha) {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void depthMask(boolean mask) {}
}
