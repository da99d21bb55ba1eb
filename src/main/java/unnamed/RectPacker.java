/*
 * Draws image regions through a clip rectangle and keeps up to three bounding boxes of dirty
 * areas. Drawing shifts positions by offsetX and offsetY, intersects with the x, y, width and
 * height clip rectangle unless clipping is set, and paints through this object's ClipPainter
 * graphics from an ImageHolder source, so both casts must hold. drawTiled splits an area into tile
 * pieces and calls drawClipped for each. packRect grows the boxes in startXs, startYs, widths,
 * heights and areas, of which count are in use.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class RectPacker {
	/** clip rectangle x (pixels) */
	public short x;
	/** clip rectangle y (pixels) */
	public short y;
	/** clip rectangle width (pixels) */
	public short width;
	/** clip rectangle height (pixels) */
	public short height;
	/** when set, drawing skips clipping against the clip rectangle */
	public boolean clipping;
	/** offset to displace the drawing position (pixels) */
	public short offsetX;
	/** offset to displace the drawing position (pixels) */
	public short offsetY;
	public short[] bounds;
	public int[] sizes;
	/** x */
	public short[] startXs = new short[3];
	/** y */
	public short[] startYs = new short[3];
	/** widths */
	public short[] widths = new short[3];
	/** heights */
	public short[] heights;
	/** areas */
	public int[] areas;
	/** how many Rects are allocated */
	public int count;
	/** wasted area allowed when merging a rect into an existing one */
	public int tolerance;
	public int lastIndex;
	public boolean active;

	
	/**
	 * sizes needs at least three entries; its first value sets the bounds width and also the merge
	 * tolerance.
	 */
	public RectPacker(int[] sizes) {
		this.heights = new short[3];
		this.areas = new int[3];
		this.lastIndex = -1;
		this.active = true;
		int[] copy = new int[3];
		copy[0] = sizes[0];
		copy[1] = sizes[1];
		copy[2] = sizes[2];
		this.sizes = copy;
		this.bounds = LaneScreen.rect((short) 0, (short) 0, (short) sizes[0], (short) sizes[1]);
		this.tolerance = sizes[0];
	}
	

	public final void setRect(short x, short y, short width, short height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void drawClipped(DataRecord source, short x, short y, short srcX, short srcY, short w, short h) {
		short drawX = (short) (x + this.offsetX);
		short drawY = (short) (y + this.offsetY);
		short clipX = drawX;
		short clipY = drawY;
		short clipW = w;
		short clipH = h;
		// Intersects the drawn rectangle with the clip rectangle by taking the larger left and top
		// edges and the smaller right and bottom edges; an empty or negative result draws nothing.
		if (!this.clipping) {
			short left = this.x;
			short top = this.y;
			int right = left + this.width;
			int drawRight = drawX + w;
			int bottom = top + this.height;
			int drawBottom = drawY + h;
			if (left > drawX) {
				clipX = left;
			}

			if (top > drawY) {
				clipY = top;
			}

			if (right < drawRight) {
				drawRight = right;
			}

			if (bottom < drawBottom) {
				drawBottom = bottom;
			}

			clipW = (short) (drawRight - clipX);
			clipH = (short) (drawBottom - clipY);
		}

		if (clipW > 0 && clipH > 0) {
			// The image is placed at drawX - srcX, drawY - srcY, so source pixel (srcX, srcY)
			// lands on the draw position; with drawX 10 and srcX 32 the image starts at -22 and
			// the clip shows only the wanted part. Anchor 20 is TOP | LEFT.
			Image image = ((ImageHolder) source).image;
			((ClipPainter) this).graphics.setClip(clipX, clipY, clipW, clipH);
			((ClipPainter) this).graphics.drawImage(image, clipX - (srcX + (clipX - drawX)), clipY - (srcY + (clipY - drawY)), 20);
		}
	}

	/**
	 * Sets the clip rectangle in the same shifted coordinates that drawing uses.
	 */
	public final void setOffsetRect(short dx, short dy, short w, short h) {
		this.setRect((short) (dx + this.offsetX), (short) (dy + this.offsetY), w, h);
	}

	public abstract void draw(short x, short y, short width, short height, boolean filled, int color, int anchor, int mode);
	
	public final void drawTiled(DataRecord source, short tileW, short tileH, short padX, short padY, short srcX, short srcY,
			short maxW, short maxH, short x, short y, short w, short h) {
		short offsetX = this.offsetX;
		short offsetY = this.offsetY;
		short left = (short) (x + offsetX);
		short top = (short) (y + offsetY);
		int right = this.x + this.width;
		int drawRight = left + w;
		int bottom = this.y + this.height;
		int drawBottom = top + h;
		if (this.x > left) {
			left = this.x;
		}

		if (this.y > top) {
			top = this.y;
		}

		if (right < drawRight) {
			drawRight = right;
		}

		if (bottom < drawBottom) {
			drawBottom = bottom;
		}

		short visibleW = (short) (drawRight - left);
		short visibleH = (short) (drawBottom - top);
		if (visibleW > 0 && visibleH > 0) {
			// the area is not cut vertically, so whole inner tiles can be drawn unclipped
			boolean fullRows = y + offsetY == top && h == visibleH;
			// Walks rows, then columns; each step runs to the next tile edge or the end of the
			// visible area. With x 0, tileW 16 and a visible left edge at 5, the first column
			// starts 5 into the tile and is 11 wide, and later ones are whole 16-pixel tiles.
			int startX = left - offsetX;
			int endX = (short) (left + visibleW - 1) - offsetX;
			int endY = (short) (top + visibleH - 1) - offsetY;
			int doneY = 0;
			int rowY = top - offsetY;
			while (rowY <= endY) {
				int doneX = 0;
				int tileOffsetY = (rowY - y) % tileH;
				short tileRest = (short) (tileH - tileOffsetY);
				short stepY = (short) (visibleH - doneY);
				if (tileRest < stepY) {
					stepY = tileRest;
				}

				// The drawn height is the step less padY, capped at maxH.
				short drawH = maxH;
				if ((short) (stepY - padY) < maxH) {
					drawH = (short) (stepY - padY);
				}

				int colX = startX;
				while (colX <= endX) {
					int tileOffsetX = (colX - x) % tileW;
					short tileRestX = (short) (tileW - tileOffsetX);
					short stepX = (short) (visibleW - doneX);
					if (tileRestX < stepX) {
						stepX = tileRestX;
					}

					short drawW = maxW;
					if ((short) (stepX - padX) < maxW) {
						drawW = (short) (stepX - padX);
					}

					// Inner tiles that start on a tile edge and end before the last column skip
					// the intersection, which holds only when rows are not cut vertically.
					this.clipping = fullRows && colX >= startX && colX + tileW < endX && tileOffsetX == 0;
					this.drawClipped(source, (short) (colX + padX), (short) (rowY + padY), (short) (srcX + tileOffsetX),
							(short) (srcY + tileOffsetY), drawW, drawH);
					colX += stepX;
					doneX += stepX;
				}

				rowY += stepY;
				doneY += stepY;
			}

			// Reset so later direct drawClipped calls clip again.
			this.clipping = false;
		}

	}
	
	public final void packRect(short x, short y, short w, short h) {
		if (w > 0 && h > 0) {
			boolean merged = false;
			short bestX = 0;
			short bestY = 0;
			short bestW = 0;
			short bestH = 0;
			// bestArea starts high so the first union below it is taken.
			int bestArea = 2000000;
			int first = 0;
			int second = 1;
			int area = w * h;
			int[] areas = this.areas;
			int count = this.count;
			for (int k = 0; k < count; ++k) {
				short rectX = this.startXs[k];
				short rectY = this.startYs[k];
				short rectW = this.widths[k];
				short rectH = this.heights[k];
				short unionX = x;
				if (rectX < x) {
					unionX = rectX;
				}

				short unionY = y;
				if (rectY < y) {
					unionY = rectY;
				}

				short rectRight = (short) (rectX + rectW);
				short unionRight = (short) (x + w);
				if (rectRight > unionRight) {
					unionRight = rectRight;
				}

				short unionW = (short) (unionRight - unionX);
				short rectBottom = (short) (rectY + rectH);
				short unionBottom = (short) (y + h);
				if (rectBottom > unionBottom) {
					unionBottom = rectBottom;
				}

				short unionH = (short) (unionBottom - unionY);
				int unionArea = unionW * unionH;
				// Merge when the union wastes no more than tolerance over the two areas: with
				// tolerance 240, boxes (0,0,10,10) and (10,0,10,10) give 200 - 200 = 0 and merge,
				// while (50,50,10,10) gives 3600 - 200 and does not.
				if (unionArea - (this.areas[k] + area) <= this.tolerance) {
					this.startXs[k] = unionX;
					this.startYs[k] = unionY;
					this.widths[k] = unionW;
					this.heights[k] = unionH;
					areas[k] = unionArea;
					return;
				}

				// Remembers the existing box whose union with the new one is smallest, for use
				// when all three slots are full.
				if (unionArea < bestArea) {
					bestArea = unionArea;
					bestX = unionX;
					bestY = unionY;
					bestW = unionW;
					bestH = unionH;
					first = k;
				}
			}

			// A free slot takes the new box unchanged.
			if (count < 3) {
				this.startXs[count] = x;
				this.startYs[count] = y;
				this.widths[count] = w;
				this.heights[count] = h;
				areas[count] = w * h;
				++this.count;
				return;
			}

			// With three boxes, merging a pair of them may cost less area than merging the new
			// box; if so, the pair's union goes in first and the new box takes second's slot.
			for (int k = 0; k < 2; ++k) {
				for (int other = k + 1; other < 3; ++other) {
					short rectX = this.startXs[k];
					short rectY = this.startYs[k];
					short rectW = this.widths[k];
					short rectH = this.heights[k];
					short otherX = this.startXs[other];
					short otherY = this.startYs[other];
					short otherW = this.widths[other];
					short otherH = this.heights[other];
					short unionX = otherX;
					if (rectX < otherX) {
						unionX = rectX;
					}

					short unionY = otherY;
					if (rectY < otherY) {
						unionY = rectY;
					}

					short rectRight = (short) (rectX + rectW);
					short unionRight = (short) (otherX + otherW);
					if (rectRight > unionRight) {
						unionRight = rectRight;
					}

					short unionW = (short) (unionRight - unionX);
					short rectBottom = (short) (rectY + rectH);
					short unionBottom = (short) (otherY + otherH);
					if (rectBottom > unionBottom) {
						unionBottom = rectBottom;
					}

					short unionH = (short) (unionBottom - unionY);
					int unionArea = unionW * unionH;
					if (unionArea < bestArea) {
						merged = true;
						bestArea = unionArea;
						bestX = unionX;
						bestY = unionY;
						bestW = unionW;
						bestH = unionH;
						first = k;
						second = other;
					}
				}
			}

			this.startXs[first] = bestX;
			this.startYs[first] = bestY;
			this.widths[first] = bestW;
			this.heights[first] = bestH;
			areas[first] = bestArea;
			if (merged) {
				this.startXs[second] = x;
				this.startYs[second] = y;
				this.widths[second] = w;
				this.heights[second] = h;
				areas[second] = w * h;
			}
		} 
	}
}
