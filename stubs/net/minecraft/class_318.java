// Stand-in for the game's class_318: saves a screenshot as screenshots/<name> in the run folder.
// Rendering is not rebuilt, so the picture is blank, of the frame's size.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public final class class_318 {
    private class_318() {}

    public static void method_22690(File gameDir, String name, class_276 frame, Consumer<class_2561> messages) {
        File dir = new File(gameDir, "screenshots");
        File file = new File(dir, name);
        try {
            dir.mkdirs();
            ImageIO.write(new BufferedImage(frame.width(), frame.height(), BufferedImage.TYPE_INT_RGB), "png", file);
            messages.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            messages.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
