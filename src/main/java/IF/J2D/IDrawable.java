/*
 * Contract for objects that draw themselves onto a supplied Graphics context.
 */
package IF.J2D;

import java.awt.Graphics;

public interface IDrawable
{
    public void paint(Graphics g);
}
