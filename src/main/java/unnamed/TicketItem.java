package unnamed;

/**
 * One message of a support ticket as a ticket's detail page lists it.
 */
public final class TicketItem extends TicketActivity {
}
