/** A character of a level, the owner of a dialogue panel. The level's own play is not in this code. */
public class Actor {
}
