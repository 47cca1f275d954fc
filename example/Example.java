/*
 * Drives one session end to end against the kernel: it connects before any MQL, builds objects,
 * queries them, then runs one write inside an explicit transaction. The strings returned by the
 * two part-creating calls are passed back in as the ends of the connection and as the object to
 * print, so those calls must run first. Each $n marker is paired with the trailing arguments in
 * order.
 */
import java.util.Map;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

/**
 * Logs in, makes two parts and a connection with MQL, reads one part back, finds the connection
 * with a relationship query and commits an update transaction. Runs on the kernel stand-in of
 * stubs/.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Context ctx = new Context("");
        ctx.setUser("creator");
        ctx.connect();
        System.out.println("connected as " + ctx.getUser());

        MQLCommand.exec(ctx, "add vault $1 server 0", "Example Vault");
        String bolt = MQLCommand.exec(ctx, "add bus Part $1 A vault $2", "Bolt", "Example Vault");
        String nut = MQLCommand.exec(ctx, "add bus Part $1 A vault $2", "Nut", "Example Vault");
        // bolt is the from end and nut the to end, both taken from the calls above.
        MQLCommand.exec(ctx, "add connection $1 from $2 to $3 Quantity 4", "Fits", bolt, nut);

        Map<String, String> part = MQLCommand.execWithBind(ctx, "print bus $1", new String[] { bolt },
                "type", "name", "revision");
        System.out.println("read back: " + part);

        RelationshipQuery query = new RelationshipQuery();
        query.setRelationshipType("Fits");
        // The try-with-resources closes the iterator even if printing a row throws.
        try (RelationshipQueryIterator it = query.getIterator(ctx, StringList.create("attribute[Quantity]"),
                (short) 10)) {
            for (RelationshipWithSelect rel : it) {
                System.out.println("connection " + rel.getName() + ": Quantity = "
                        + rel.getSelectData("attribute[Quantity]"));
            }
        }

        // Only the Washer creation falls between start and commit.
        ctx.start(true);
        MQLCommand.exec(ctx, "add bus Part $1 A vault $2", "Washer", "Example Vault");
        ctx.commit();
        System.out.println("transaction committed: " + MQLCommand.exec(ctx, "print transaction"));

        ctx.shutdown();
    }
}
