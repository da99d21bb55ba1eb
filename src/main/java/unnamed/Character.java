/*
 * Mutable stats record for one combatant: the constructor zeroes the numeric stats, starts at
 * level 4 with an empty name and no slot, and sets both attack and defence pairs to base -1 with
 * scale 1.
 */
package unnamed;

public class Character
{
  public int xp;
  public int level;
  public int hp;
  public int exp;
  public int mp;
  public int maxHp;
  public int maxMp;
  public int speed;
  public int agility;
  public int strength;
  public Equipment weapon;
  /**
   * A non-zero value means the flag is on; updateFlag(true) restores this value only when status
   * is 0, so other non-zero values are kept.
   */
  public short status = 255 ^ 0x40;
  public int[] atkBase = null;
  public int[] atkScale = null;
  public int[] defBase = null;
  public int[] defScale = null;
  public Bundle name;
  public boolean dead = false;
  public boolean visible = true;
  public int slot = -1;
  public boolean ready = true;
  
  public final void setLevel(int level)
  {
    this.level = level;
    
    // One random value feeds agility, speed and maxHp alike, after which the stage heights are
    // reloaded.
    short rnd = LaneScreen.randomExcluding((short)0, (short)3, (short)level);
    
    this.agility = rnd;
    this.speed = this.agility;
    this.maxHp = this.speed;
    
    GameFlow flow = (GameFlow)LaneScreen.context.resources;
    StageController ctrl = flow.gameSettings;
    ctrl.loadHeights();
  }
  
  public final void updateFlag(boolean flag) {
    
    if (flag)
    {
      boolean test = (this.status != 0);
      if (!test) {
        this.status = 255 ^ 0x40;
      }
    }
    else if ((!flag) && (this.status != 0)) {
      this.status = 0;
    }
  }
  
  public Character() {
    
    this.atkBase = new int[2];
    this.atkScale = new int[2];
    for (int i = 0; i < 2; i++)
    {
      this.atkBase[i] = (-1);
      this.atkScale[i] = 1;
    }
    this.defBase = new int[2];
    this.defScale = new int[2];
    for (int i = 0; i < 2; i++)
    {
      this.defBase[i] = (-1);
      this.defScale[i] = 1;
    }
    
    this.weapon = new Equipment();
    
    // The chained assignment zeroes eight stats at once.
    this.maxMp = (this.maxHp = this.hp = this.speed = this.agility = this.xp = this.exp = this.mp = 0);
    this.level = 4;
    
    this.name = LaneScreen.toBundle("");
    
    this.slot = -1;
  }
}
