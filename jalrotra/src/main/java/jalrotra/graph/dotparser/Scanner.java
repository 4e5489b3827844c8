package jalrotra.graph.dotparser;

import java.io.IOException;
import java.io.Reader;

import java_cup.runtime.Symbol;

/**
 * Scanner of the DOT format for {@link DotParser}. Every DOT identifier, numeral, quoted string
 * (kept with its quotes) and HTML string is an {@link DotSym#ID} whose value is the raw text.
 * Compass points are only recognized right after a ':'. Symbols carry the line in left and the
 * column in right (both 1-based).
 */
public class Scanner implements java_cup.runtime.Scanner {
	private static final String[] KEYWORDS = { "strict", "graph", "digraph", "node", "edge", "subgraph" };
	private static final int[] KEYWORD_SYMS = { DotSym.STRICT, DotSym.GRAPH, DotSym.DIGRAPH,
		DotSym.NODE, DotSym.EDGE, DotSym.SUBGRAPH };
	private static final String[] COMPASS = { "n", "ne", "e", "se", "s", "sw", "w", "nw", "c", "_" };
	private static final int[] COMPASS_SYMS = { DotSym.N, DotSym.NE, DotSym.E, DotSym.SE, DotSym.S,
		DotSym.SW, DotSym.W, DotSym.NW, DotSym.C, DotSym.UNDERSCORE };

	private final Reader reader;
	private int c = -2;	// current character, -1 at end, -2 before the first read
	private int line = 1, column = 0;
	private boolean port;	// last token was ':'

	/**
	 * Build a scanner.
	 * @param reader	Reader of the DOT text.
	 */
	public Scanner(Reader reader) {
		this.reader = reader;
	}

	/**
	 * Move to the next character.
	 * @throws IOException	On read error.
	 */
	private void advance() throws IOException {
		if(c == '\n') {
			line++;
			column = 0;
		}
		c = reader.read();
		column++;
	}

	/**
	 * Build an error for the current character.
	 * @return	Exception to throw.
	 */
	private IOException illegal() {
		return new IOException(c == -1 ? "unexpected end of file at " + line + ":" + column
			: "illegal character '" + (char)c + "' at " + line + ":" + column);
	}

	/**
	 * Test if the character may continue an identifier.
	 * @param c	Character to test.
	 * @param start	True for the first character.
	 * @return		True if it may.
	 */
	private static boolean isIdChar(int c, boolean start) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c >= 0x80
			|| (!start && c >= '0' && c <= '9');
	}

	/**
	 * @see java_cup.runtime.Scanner#next_token()
	 */
	@Override
	public Symbol next_token() throws IOException {
		if(c == -2)
			advance();
		boolean after_colon = port;
		port = false;

		// skip blanks, comments and '#' lines
		while(true) {
			if(c == '#' && column == 1)
				while(c != '\n' && c != -1)
					advance();
			else if(c != -1 && Character.isWhitespace(c))
				advance();
			else if(c == '/') {
				advance();
				if(c == '/')
					while(c != '\n' && c != -1)
						advance();
				else if(c == '*') {
					advance();
					int prev = 0;
					while(!(prev == '*' && c == '/')) {
						if(c == -1)
							throw illegal();
						prev = c;
						advance();
					}
					advance();
				}
				else
					throw illegal();
			}
			else
				break;
		}

		int l = line, r = column;
		StringBuilder buf = new StringBuilder();
		int sym = -1;
		switch(c) {
		case -1:	return new Symbol(DotSym.EOF, l, r);
		case '{':	sym = DotSym.LBRACE; break;
		case '}':	sym = DotSym.RBRACE; break;
		case '[':	sym = DotSym.LBRACKET; break;
		case ']':	sym = DotSym.RBRACKET; break;
		case '=':	sym = DotSym.EQUAL; break;
		case ';':	sym = DotSym.SEMI; break;
		case ',':	sym = DotSym.COMMA; break;
		case ':':	sym = DotSym.COLON; port = true; break;
		case '-':
			advance();
			if(c == '>' || c == '-') {
				sym = c == '>' ? DotSym.ARROW : DotSym.DASHDASH;
				break;
			}
			buf.append('-');
			return number(buf, l, r);
		case '"':
			do {
				if(c == '\\') {
					buf.append((char)c);
					advance();
				}
				if(c == -1)
					throw illegal();
				buf.append((char)c);
				advance();
			} while(c != '"');
			buf.append('"');
			advance();
			return new Symbol(DotSym.ID, l, r, buf.toString());
		case '<':
			int depth = 0;
			do {
				if(c == -1)
					throw illegal();
				if(c == '<')
					depth++;
				else if(c == '>')
					depth--;
				buf.append((char)c);
				advance();
			} while(depth > 0);
			return new Symbol(DotSym.ID, l, r, buf.toString());
		default:
		}
		if(sym >= 0) {
			advance();
			return new Symbol(sym, l, r);
		}
		if(c == '.' || (c >= '0' && c <= '9'))
			return number(buf, l, r);
		if(!isIdChar(c, true))
			throw illegal();

		// identifier, keyword or compass point
		while(isIdChar(c, false)) {
			buf.append((char)c);
			advance();
		}
		String id = buf.toString();
		for(int i = 0; after_colon && i < COMPASS.length; i++)
			if(COMPASS[i].equals(id))
				return new Symbol(COMPASS_SYMS[i], l, r);
		for(int i = 0; i < KEYWORDS.length; i++)
			if(KEYWORDS[i].equalsIgnoreCase(id))
				return new Symbol(KEYWORD_SYMS[i], l, r);
		return new Symbol(DotSym.ID, l, r, id);
	}

	/**
	 * Scan the rest of a numeral.
	 * @param buf	Buffer holding the sign, if any.
	 * @param l		Line of the numeral.
	 * @param r		Column of the numeral.
	 * @return		ID symbol.
	 * @throws IOException	If there is no digit.
	 */
	private Symbol number(StringBuilder buf, int l, int r) throws IOException {
		int digits = 0;
		boolean dot = false;
		while((c >= '0' && c <= '9') || (c == '.' && !dot)) {
			if(c == '.')
				dot = true;
			else
				digits++;
			buf.append((char)c);
			advance();
		}
		if(digits == 0)
			throw illegal();
		return new Symbol(DotSym.ID, l, r, buf.toString());
	}
}
