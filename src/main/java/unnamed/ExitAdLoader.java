package unnamed;

/**
 * The type of Exit_Activity's adLoader field; nothing loads through it.
 */
public class ExitAdLoader {
}
