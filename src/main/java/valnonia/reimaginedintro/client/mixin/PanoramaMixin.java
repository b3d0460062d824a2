/*
 * Redirects the panorama overlay blit in method_3317. When the active pack has an overlay with a
 * registered texture, that texture is drawn instead, fitted to the area while keeping its aspect
 * ratio. A 16x128 texture is drawn with vanilla's arguments. With no pack, no overlay or no
 * texture id, the original call is reissued unchanged.
 */
package valnonia.reimaginedintro.client.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_766;

import valnonia.reimaginedintro.client.PanoramaOverlayManager;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Substitutes panorama overlay texture through mixin.
 */
@Mixin(class_766.class)
public class PanoramaMixin {
	
	@Redirect(
		method = "method_3317",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_332;method_25293(Lnet/minecraft/class_2960;IIIIFFIIII)V"
		)
	)
	private void fillPanoramaOverlay(
		class_332 guiGraphics,
		class_2960 texture,
		int x, int y,
		int width, int height,
		float uOffset, float vOffset,
		int uWidth, int vHeight,
		int textureWidth, int textureHeight
	) {
		IntroPack pack = IntroPackManager.getActivePack();

		if (pack == null || !pack.hasPanoramaOverlay()) {
			guiGraphics.method_25293(texture, x, y, width, height, uOffset, vOffset, uWidth, vHeight, textureWidth, textureHeight);
			return;
		}

		class_2960 activeTexture = PanoramaOverlayManager.getOverlayTextureId();
		if (activeTexture == null) {
			guiGraphics.method_25293(texture, x, y, width, height, uOffset, vOffset, uWidth, vHeight, textureWidth, textureHeight);
			return;
		}

		// Fallback aspect and size, used when the texture object is missing or GL reports a
		// non-positive size.
		float targetAspect = 16.0f / 9.0f;
		int tw = 16;
		int th = 128;

		class_1044 tex = class_310.method_1551().method_1531().method_4619(activeTexture);
		if (tex != null) {
			// The texture is bound first so the GL queries below read this texture's level-0 size.
			tex.method_23207();
			int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
			int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);

			// A 16x128 texture is drawn the vanilla way.
			if (w == 16 && h == 128) {
				guiGraphics.method_25293(activeTexture, x, y, width, height, uOffset, vOffset, uWidth, vHeight, textureWidth, textureHeight);
				return;
			}

			if (w > 0 && h > 0) {
				tw = w;
				th = h;
				targetAspect = (float) tw / th;
			}
		}

		float screenAspect = (float) width / height;
		int renderWidth, renderHeight, renderX, renderY;

		// Cover fit: the draw fills one axis and overflows the other, centred. Example: 480x200
		// (2.4 > 1.78) gives 480x270 at y -35. A 300x300 area gives 533x300 at x -116.
		if (screenAspect > targetAspect) {
			renderWidth = width;
			renderHeight = (int)(width / targetAspect);
			renderX = 0;
			renderY = (height - renderHeight) / 2;
		} else {
			renderHeight = height;
			renderWidth = (int)(height * targetAspect);
			renderX = (width - renderWidth) / 2;
			renderY = 0;
		}

		RenderSystem.enableBlend();
		// The whole texture region (0,0,tw,th) is drawn, with blending enabled only around this
		// call.
		guiGraphics.method_25293(activeTexture, renderX, renderY, renderWidth, renderHeight, 
			0, 0, 
			tw, th, 
			tw, th);
		RenderSystem.disableBlend();
	}
}
