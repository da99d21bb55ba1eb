/*
 * Panel that shows a content group through a clipped view placed under a target group.
 * bindToTarget adopts content's bounds and sizes the view to target. open then puts the flow's
 * renderer inside the view, makes this panel the root and shows it, so target must be set before
 * open. deactivate hides the panel, and reset detaches content and view and drops target.
 */
package unnamed;

public abstract class PanelView extends Group
{
  public Group target;
  public View view;
  public Group content;
  
  /**
   * Detaches content and the view and clears target. content and view must be non-null.
   */
  public void reset() {
    content.setOwner(null);
    content = null;
    target = null;
    if (view.attached) {
      view.attached = false;
    }
    view.setOwner(null);
  }
  
  public void deactivate() {
    this.view.attached = false;
    setVisible(false);
  }
  
  public void open() {
    // Renderer and view are both sized to target's current size on every open, so a target resized
    // after binding is picked up here.
    Widget renderer = ((GameFlow)LaneScreen.context.resources).getRenderer();
    
    renderer.setOwner(this.view);
    
    View viewNode = this.view;
        
    Group targetNode = this.target;
    
    short targetW = targetNode.width;
        
    short targetH = targetNode.height;
    
    viewNode.setBounds((short)0, (short)0, targetW, targetH);
    
    renderer.setBounds((short)0, (short)0, targetW, targetH);
    
    LaneScreen.context.resources.replaceRoot(this);
    
    setVisible(true);
  }
  
  /**
   * The panel takes content's bounds. The view goes under target, clipped and sized to it.
   */
  public final void bindToTarget() {
    this.content.setOwner(this);
    
    Group srcNode = this.content;
    
    short sx = srcNode.x;
    short sy = srcNode.y;
    short sw = srcNode.width;
    short sh = srcNode.height;
    
    this.setBounds(sx, sy, sw, sh);
    
    this.view.setOwner(this.target);
    this.view.clipped = true;
    
    Group targetNode = this.target;
    
    short targetW = targetNode.width;
    short targetH = targetNode.height;
    
    this.view.setBounds((short)0, (short)0, targetW, targetH);
  }
}
