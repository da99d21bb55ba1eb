/*
 * Plain public holder for the app object, its shared resources, the current screen with its id,
 * and a history vector.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;

import java.util.Vector;

public class AppContext {

   // class fields
   public J2MEApp app;
   public StateFlag renderer;
   public GameCore resources;
   public WorkerPool currentScreen;
   public int screenId;
   public Vector history = new Vector(0, 32);
}
