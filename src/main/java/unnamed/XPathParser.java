/*
 * Parses XPath text through BaseParser's table-driven machinery: the StringReader constructor
 * wraps the input in a TokenCharStream scanner, and each reduction is forwarded to a ParserActions
 * object created in init. Reported errors and syntax errors stop parsing by throwing
 * XPathParseException, while ignored errors are dropped.
 */
package unnamed;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;

public final class XPathParser extends BaseParser {

    /**
     * Being static, the unpacked tables are built once when the class loads and are shared by
     * every parser instance.
     */
    public static final short actionTable[][] = unpackTables(new String[]{""});

    public static final short reduceTable[][] = unpackTables(new String[]{""});

    public static final short gotoTable[][] = unpackTables(new String[]{""});

    public ParserActions actions;
    public Hashtable lookupTable;
    public LocationStep stack;
    public XPathStep tables;
    public ParserContext context;

    public XPathParser() {
    }

    public XPathParser(StringReader reader) {
        super();
        TokenCharStream tokenStream = new TokenCharStream(reader);
        // syntaxError casts scanner back to TokenCharStream to read currentLine, so the scanner
        // must be of that type.
        scanner = tokenStream;
    }

    @Override
    public final void ignoreError(Object info, String message) {
    }

    /**
     * Prefixes the message and throws, so any reported error ends the parse.
     */
    @Override
    public final void reportError(Object info, String message) throws XPathParseException {
        throw new XPathParseException(StringBuilders.concat("Syntax error during parsing: ", message));
    }

    @Override
    public final void syntaxError(ParseToken token) throws XPathParseException {
        TokenCharStream tokenStream = (TokenCharStream) scanner;
        throw new XPathParseException("XPath Syntax error: " + token, tokenStream.currentLine);
    }

    @Override
    public final void init() {
        // performAction dereferences actions, so init must run before the first reduction.
        actions = new ParserActions(this);
    }

    @Override
    public final ParseToken performAction(int actionId, XPathParser parser, Stack parseStack, int top)
            throws XPathParseException {
        return actions.performAction(actionId, parser, parseStack, top);
    }
}
