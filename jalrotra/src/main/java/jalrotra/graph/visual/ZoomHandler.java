package jalrotra.graph.visual;

import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;

/**
 * Input handler for managing zoom on a graph viewer.
 *
 */
public class ZoomHandler<V, E> implements InputHandler<V, E>, MouseWheelListener {
	static final double SCALE_IN = 1.1;
	/**
	 * The exact inverse of SCALE_IN, so one step in followed by one step out restores the scale up
	 * to rounding.
	 */
	static final double SCALE_OUT = 1 / SCALE_IN;
	GraphViewer<V, E> viewer;
	AffineTransform old_at;
	AffineTransform at = new AffineTransform();
	double scale = 1;
	boolean invert = false;
	
	
	/**
	 * Allow to know if mouse wheel zooming in/out is inverted.
	 * @return	True if wheeling surface zooms out, false else.
	 */
	public boolean getInvert() {
		return invert;
	}
	
	
	/**
	 * Allow to invert the mouse wheel zooming in/out.
	 * @param invert	New inversion value.
	 */
	public void setInvert(boolean invert) {
		this.invert = invert;
	}
	

	/**
	 * Zoom in by 'amount' times.
	 * @param amount Zoom value.
	 */
	public void zoomIn(int amount){
		// The step is repeated amount times: amount 2 multiplies the scale by 1.21, and 0 keeps it.
		scale *= Math.pow(SCALE_IN, amount);
		// Rebuilt from identity each time, so the transform holds only the absolute scale.
		at.setToIdentity();
		at.scale(scale, scale);
		viewer.setTransform(at);
	}

	/**
	 * Zoom in by one step.
	 */
	public void zoomInAction(){
		scale *= SCALE_IN;
		at.setToIdentity();
		at.scale(scale, scale);
		viewer.setTransform(at);
	}

	/**
	 * Zoom out by 'amount' times.
	 * @param amount Zoom value.
	 */
	public void zoomOut(int amount){
		scale *= Math.pow(SCALE_OUT, amount);
		at.setToIdentity();
		at.scale(scale, scale);
		viewer.setTransform(at);
	}
	
	/**
	 * Zoom out by one step.
	 */
	public void zoomOutAction(){
		scale *= SCALE_OUT;
		at.setToIdentity();
		at.scale(scale, scale);
		viewer.setTransform(at);
	}

	/**
	 * Zoom in on mouse cursor position.
	 * @param amount from wheel rotation.
	 */
	public void zoomIn(int amount, Point mouse){
		scale *= Math.pow(SCALE_IN, amount);
		at.setToIdentity();
		at.scale(scale, scale);
		viewer.setTransform(at, mouse);
	}

	/**
	 * Zoom out on mouse cursor position.
	 * @param amount from wheel rotation.
	 */
	public void zoomOut(int amount, Point mouse){
		scale *= Math.pow(SCALE_OUT, amount);
		at.setToIdentity();
		at.scale(scale, scale);
		viewer.setTransform(at, mouse);
	}
	
	/**
	 * Reset zoom.
	 */
	 public void resetZoom(){
		 scale = 1;
		 at.setToIdentity();
		 viewer.setTransform(at); 
	 }
	
	
	
	@Override
	public void install(GraphViewer<V, E> viewer) {
		this.viewer = viewer;
		enable();
		// Captured after enabling; uninstall() restores this transform.
		old_at = viewer.getTransform();
	}
	

	@Override
	public void uninstall() {
		viewer.setTransform(old_at);
		disable();
	}

	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int amount = e.getWheelRotation();
		// A positive rotation zooms in unless invert is set.
		if(amount > 0)
			if(invert)
				zoomOut(amount, e.getPoint());
			else
				zoomIn(amount, e.getPoint());
		else
			if(invert)
				zoomIn(-amount, e.getPoint());
			else
				zoomOut(-amount, e.getPoint());
	}


	@Override
	public void disable() {
		viewer.getGraphComponent().removeMouseWheelListener(this);
	}


	@Override
	public void enable() {
		viewer.getGraphComponent().addMouseWheelListener(this);
	}


	@Override
	public void graphChanged() {
		// Reapplies the current zoom after the graph has changed.
		viewer.setTransform(at);
	}
	
}
