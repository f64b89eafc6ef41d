/*
 * Keeps a weakly held set of Swing components and shifts each one's font size by a shared zoom
 * offset, in points. Adding a component applies the current offset to it, and removing it takes
 * the offset back off. A zoom change applies only the difference to every registered component,
 * and updates the offset under the same lock. The tree methods walk a container depth-first and
 * register or unregister every JComponent they find.
 */
package obnodor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;

public class ResizableComponents {
    
    public static final int MIN_AVAILABLE_ZOOM = 0;
    /**
     * Upper bound for maxZoomAccepted, which the constructor checks against it.
     */
    public static final int MAX_AVAILABLE_ZOOM = 5;
    
    /**
     * Guards the component set, and the offset update done together with the font changes, so a
     * component can't be added in the middle of a zoom change.
     */
    private final Object componentsLock = new Object();
    
    // Use uma coleção weak referenced pois não somos os donos desses componentes
    //
    // Aqui o uso da interface Set é mais conveniente pois o conteúdo é
    // backed por um WeakHashMap<K,V> onde o value é uma Boolean constante
    private final Set<JComponent> weaklyReferencedComponents = 
        Collections.newSetFromMap(new WeakHashMap<>());
    
    private final int minZoomAccepted;
    private final int maxZoomAccepted;
    /**
     * Points currently added to each registered component's font size; it starts at 0, which
     * matches the unchanged fonts.
     */
    private int currentZoom = 0;
    
    public ResizableComponents(int minZoomAccepted, int maxZoomAccepted) {
        // This check and the next together force minZoomAccepted to be exactly 0.
        if (minZoomAccepted < 0) {
            throw new IllegalArgumentException("minZoomAccepted < 0");
        }
        if (minZoomAccepted > 0) {
            throw new IllegalArgumentException("minZoomAccepted > 0: "
                + minZoomAccepted);
        }
        if (maxZoomAccepted > MAX_AVAILABLE_ZOOM) {
            throw new IllegalArgumentException(
                "maxZoomAccepted > 5"
            );
        }
        if (maxZoomAccepted < 0) {
            throw new IllegalArgumentException("maxZoomAccepted < 0"
                + ": " + maxZoomAccepted);
        }
        // Given the checks above, max ends up in 1..5: (0, 5) is accepted, and (0, 0) fails here.
        if (minZoomAccepted >= maxZoomAccepted) {
            throw new IllegalArgumentException(
                "minZoomAccepted >= maxZoomAccepted"
            );
        }
        this.minZoomAccepted = minZoomAccepted;
        this.maxZoomAccepted = maxZoomAccepted;
    }
    
    public int getCount() {
        synchronized(this.componentsLock) {
            return this.weaklyReferencedComponents.size();
        }
    }
    
    public void addComponent(final JComponent component) {
        synchronized(this.componentsLock) {
            Objects.requireNonNull(component);
            // Skipping known components keeps the offset from being applied twice, for example
            // when a tree is registered again.
            if (!this.weaklyReferencedComponents.contains(component)) {
                applyCurrentZoomToComponent(component);
                this.weaklyReferencedComponents.add(component);
            }
        }
    }
    
    /**
     * Removing restores the component's own font size, so adding it again applies the zoom once.
     */
    public void removeComponent(JComponent component) {
        synchronized(this.componentsLock) {
            Objects.requireNonNull(component);
            // remove returns false for an unknown component, so its font is left as it is. For
            // example, a font of 14 added at zoom 2 becomes 16, and removing it brings it back to
            // 14.
            if (this.weaklyReferencedComponents.remove(component)) {
                addDeltaToComponentFont(component, -this.currentZoom);
            }
        }
    }
    
    private void applyCurrentZoomToComponent(JComponent component) {
        addDeltaToComponentFont(component, this.currentZoom);
    }
    
    public boolean canIncrementCurrentZoom() {
        // The offset may reach maxZoomAccepted but never go past it through the increment path.
        if (this.currentZoom < this.maxZoomAccepted) {
            return true;
        }
        return false;
    }
    
    public void incrementCurrentZoom() {
        if (canIncrementCurrentZoom()) {
            addToCurrentZoomAndToAllFonts(1);
        }
    }
    
    public boolean canDecrementCurrentZoom() {
        if (this.currentZoom > this.minZoomAccepted) {
            return true;
        }
        return false;
    }
    
    public void decrementCurrentZoom() {
        if (canDecrementCurrentZoom()) {
            addToCurrentZoomAndToAllFonts(-1);
        }
    }
    
    public int getCurrentZoom() {
        return this.currentZoom;
    }
    
    public void setCurrentZoom(int newZoom) {
        // Both bounds are inclusive; a value outside them throws before any font changes.
        if (newZoom < this.minZoomAccepted || 
            newZoom > this.maxZoomAccepted)
        {
            throw new IllegalArgumentException("Zoom fora de intervalo: "
                + newZoom);
        }
        // Only the difference is applied. Going from 1 to 4 adds 3 points to each font.
        addToCurrentZoomAndToAllFonts(newZoom - this.currentZoom);
    }
    
    private void addToCurrentZoomAndToAllFonts(int delta) {
        synchronized(this.componentsLock) {
            for (JComponent c : this.weaklyReferencedComponents) {
                addDeltaToComponentFont(c, delta);
            }
            // The offset changes after the fonts are updated, so a later addComponent uses the new
            // value.
            this.currentZoom += delta;
        }
    }
    
    /**
     * A component with no font is skipped. deriveFont(float) keeps the family and style and
     * changes only the size, built from the integer point size plus the delta.
     */
    private void addDeltaToComponentFont(JComponent component, int delta) {
        if (component.getFont() != null) {
            Font f = 
                component.getFont().deriveFont((float) (component.getFont()
                    .getSize() + delta));
            component.setFont(f);
        }
    }
    
    /**
     * Recursion goes into every child that is a Container, so nested panels are reached. Repeat
     * visits are ignored by addComponent.
     */
    public void addAllToResizableComponents(Container container) {
        Objects.requireNonNull(container);
        if (container instanceof JComponent) {
            addToResizableComponents((JComponent) container);
        }
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (c instanceof Container) {
                addAllToResizableComponents((Container) c);
            }
        }
    }
    
    /**
     * Unregisters the same tree shape that addAllToResizableComponents registers, restoring their
     * fonts' own sizes.
     */
    public void removeAllFromResizableComponents(Container container) {
        Objects.requireNonNull(container);
        if (container instanceof JComponent) {
            removeFromResizableComponents((JComponent) container);
        }
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (c instanceof Container) {
                removeAllFromResizableComponents((Container) c);
            }
        }
    }
    
    /**
     * Delegates to addComponent, with the same null check and duplicate skip.
     */
    public void addToResizableComponents(JComponent jComponent) {
        addComponent(jComponent);
    }
    
    public void removeFromResizableComponents(JComponent jComponent) {
        removeComponent(jComponent);
    }
    
}
