/*
 * Turns the reductions of a table-driven LR parser for the DOT graph language into calls that
 * build a DotGraph. The parser calls CUP$DotParser$do_action once per reduction with a production
 * number. Each case builds the result Symbol for that production, and a few cases also update
 * shared fields: graph, the current attribute target attrs, the node_attrs and edge_attrs
 * defaults, the id-to-vertex map, and the vertex, source and prev_edge fields that chain edges
 * together. These fields carry state from one reduction to the next, so the cases depend on
 * reductions arriving in input order. A graph header must be reduced before any vertex, edge or
 * attribute action uses graph, and a vertex must be reduced before the operator after it records
 * it as an edge source.
 */
package jalrotra.graph.dotparser;

import java.util.Hashtable;

import jalrotra.graph.dot.Attributes;
import jalrotra.graph.dot.DotEdge;
import jalrotra.graph.dot.DotGraph;
import jalrotra.graph.dot.DotVertex;

/*
 * Semantic actions of the DOT format parser.
 */
class CUP$DotParser$actions
{
	/**
	 * Stores the owning parser. map, node_attrs and edge_attrs are never cleared in this class, so
	 * a second graph parsed through the same instance would still see the first graph's vertices
	 * and defaults.
	 */
	CUP$DotParser$actions(DotParser parser) {
		this.parser = parser;
	}
	// Do action method (switch statement)
  	public final java_cup.runtime.Symbol CUP$DotParser$do_action(
  		int				CUP_act_num,
  		java_cup.runtime.lr_parser CUP_parser,
  		java.util.Stack				CUP_stack,
  		int					CUP_top)
		throws java.lang.Exception
	{
		// CUP_act_num selects the production. CUP_stack holds its right-hand symbols with the last
		// one at CUP_top, so elementAt(CUP_top-k) is the symbol k places before the end. Each case
		// returns a Symbol whose first argument is the left-hand nonterminal number and whose
		// positions come from the first and last right-hand symbols. For an empty production both
		// positions are the stack top's right, giving a zero-width span. For example, case 0 reads
		// CUP_top-3 and CUP_top-0, so its production has four symbols.
		java_cup.runtime.Symbol CUP_result;
		// select the action based on the action number
		switch (CUP_act_num)
		{
			case 0:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-3)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 1:
				{
		// Accept production: the value of the symbol before the last is passed through as start
		// symbol 0. done_parsing is then called before returning, and this is the only case that
		// stops the parse loop.
		Object value = null;
		int start_valleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left;
		int start_valright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).right;
		Object start_val = (Object)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value;
		 value = start_val; 
		CUP_result = new java_cup.runtime.Symbol(0, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			CUP_parser.done_parsing();
			return CUP_result;
			case 2:
				{
		Object value = null;
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right;
		String id = (String)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-0)).value;
 // Creates the graph from the header id. Cases 2 and 3 differ only in the boolean passed to
 // DotGraph. attrs is aimed at the graph's own attributes, so attribute entries reduced before any
 // node, edge or default list is entered are written to the graph.
 graph = new DotGraph(id, false); attrs = graph.getAttributes(); 
		CUP_result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 3:
				{
		Object value = null;
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right;
		String id = (String)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-0)).value;
 graph = new DotGraph(id, true); attrs = graph.getAttributes(); 
		CUP_result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 4:
				{
		Object value = null;
		// Empty alternative: both positions come from the stack top's right. Case 5 is the
		// one-symbol form of the same nonterminal.
		CUP_result = new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 5:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 6:
				{
		String value = null;
		 // An omitted id reduces to the empty string instead of null. Case 7 passes a present id
		 // through unchanged.
		 value =  ""; 
		CUP_result = new java_cup.runtime.Symbol(21, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 7:
				{
		String value = null;
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right;
		String id = (String)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-0)).value;
		 value = id; 
		CUP_result = new java_cup.runtime.Symbol(21, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 8:
				{
		Object value = null;
		// Cases 8 to 11 only assemble nonterminal 4 from one or two symbols and record nothing.
		CUP_result = new java_cup.runtime.Symbol(4, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 9:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(4, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 10:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(4, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 11:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(4, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 12:
				{
		Object value = null;
		// Cases 12 to 16 are statement alternatives for nonterminal 5. Only case 15 has a side
		// effect.
		CUP_result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 13:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 14:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 15:
				{
		Object value = null;
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).right;
		String id = (String)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-2)).value;
		int valleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left;
		int valright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right;
		String val = (String)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-0)).value;
 // A statement of the form id = value writes straight into the graph's attributes and ignores
 // wherever attrs points at that moment.
 graph.getAttributes().add(id, val); 
		CUP_result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 16:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 17:
				{
		Object value = null;
		// Two-symbol form of nonterminal 6 with no side effect. Cases 19 and 21 are the
		// default-list forms.
		CUP_result = new java_cup.runtime.Symbol(6, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 18:
				{
		Object value = null;
 // Runs before the bracketed list that follows it, so each entry reduced by cases 30 and 31 goes
 // into node_attrs. Case 45 later hands node_attrs to each vertex it creates.
 attrs = node_attrs; 
		CUP_result = new java_cup.runtime.Symbol(24, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 19:
				{
		Object value = null;
		// Copies the middle symbol's value into the result only when it is non-null. Otherwise the
		// result value stays null.
		if ((((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value != null)) {value = ((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value;}
 // Sets the graph's attributes back as the target after the list. Without this step, later entries
 // would keep landing in node_attrs.
 attrs = graph.getAttributes(); 
		CUP_result = new java_cup.runtime.Symbol(6, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 20:
				{
		Object value = null;
 // Same redirection as case 18, but for edge_attrs, which case 40 uses when it starts a new edge
 // chain.
 attrs = edge_attrs; 
		CUP_result = new java_cup.runtime.Symbol(25, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 21:
				{
		Object value = null;
		if ((((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value != null)) {value = ((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value;}
 // Sets the target back to the graph, for the same reason as case 19.
 attrs = graph.getAttributes(); 
		CUP_result = new java_cup.runtime.Symbol(6, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 22:
				{
		Object value = null;
		// Cases 22 and 23 wrap nonterminal 7 over three or four symbols. The entries inside are
		// handled by cases 30 and 31.
		CUP_result = new java_cup.runtime.Symbol(7, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 23:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(7, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-3)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 24:
				{
		Object value = null;
		// Empty alternative of nonterminal 20. Case 25 is the one-symbol form.
		CUP_result = new java_cup.runtime.Symbol(20, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 25:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(20, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 26:
				{
		Object value = null;
		// Cases 26 and 27 chain nonterminal 8 over two or three symbols with no side effect.
		CUP_result = new java_cup.runtime.Symbol(8, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 27:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(8, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 28:
				{
		Object value = null;
		// Empty and one-symbol alternatives of nonterminal 9.
		CUP_result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 29:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 30:
				{
		Object value = null;
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right;
		String id = (String)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-0)).value;
 // A bare attribute name is stored with an empty value. This case and case 31 write to whatever
 // attrs points to at the time: the graph, the node or edge defaults, a vertex, or a chain's
 // shared edge attributes.
 attrs.add(id, ""); 
		CUP_result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 31:
				{
		Object value = null;
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).right;
		String id = (String)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-2)).value;
		int valleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left;
		int valright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right;
		String val = (String)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-0)).value;
 // Adds the pair to the current target. A repeated id is passed to Attributes.add again, whose
 // handling of duplicates is not decided here.
 attrs.add(id, val); 
		CUP_result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 32:
				{
		Object value = null;
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).right;
		DotVertex id = (DotVertex)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value;
 // Before an edge statement's trailing list, aims attrs at the last edge created. Case 40 gives
 // every edge in one chain the same Attributes object, so in a -> b -> c [x=y] both edges get x.
 // This relies on case 40 having set prev_edge.
 attrs = prev_edge.getAttributes(); 
		CUP_result = new java_cup.runtime.Symbol(26, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 33:
				{
		Object value = null;
		if ((((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value != null)) {value = ((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value;}
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-3)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-3)).right;
		DotVertex id = (DotVertex)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-3)).value;
 // Clearing prev_edge ends the chain, so the next edge statement gets a new Attributes object from
 // case 40 instead of sharing this one. attrs stays unset until a later case assigns it.
 attrs = null; prev_edge = null; 
		CUP_result = new java_cup.runtime.Symbol(11, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-3)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 34:
				{
		Object value = null;
 // Same redirection as case 32, for the edge-statement form whose first symbol carries no vertex
 // value.
 attrs = prev_edge.getAttributes(); 
		CUP_result = new java_cup.runtime.Symbol(27, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 35:
				{
		Object value = null;
		if ((((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value != null)) {value = ((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value;}
 // Ends the chain exactly as in case 33.
 attrs = null; prev_edge = null; 
		CUP_result = new java_cup.runtime.Symbol(11, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-3)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 36:
				{
		Object value = null;
		// Empty and one-symbol alternatives of nonterminal 12.
		CUP_result = new java_cup.runtime.Symbol(12, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 37:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(12, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 38:
				{
		Object value = null;
		// Nonterminal 13 from one or two symbols with no side effect.
		CUP_result = new java_cup.runtime.Symbol(13, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 39:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(13, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 40:
				{
		Object value = null;
		int opleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left;
		int opright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).right;
		Boolean op = (Boolean)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value;
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right;
		DotVertex id = (DotVertex)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-0)).value;
 // Only the first edge of a chain gets a new Attributes built from edge_attrs. Each later edge
 // reuses that object through prev_edge, so the whole chain shares a single attribute set.
 Attributes prev_attrs;
        if(prev_edge != null) 
        	prev_attrs = prev_edge.getAttributes();
		else
        	prev_attrs = new Attributes(edge_attrs);
		// The endpoints come from fields, not from id. source was set from vertex when the
		// operator was reduced, and vertex now holds the target. For a -> b -> c: the first
		// operator sets source to a, b gives edge a-b and sets vertex to b, the next operator sets
		// source to b, and c gives edge b-c.
		prev_edge = new DotEdge(source, vertex, op, prev_attrs);
		// Each edge is added to the graph as soon as it is built, so an edge appears in the graph
		// before its trailing attribute list has been parsed.
		graph.addEdge(prev_edge);
  
		CUP_result = new java_cup.runtime.Symbol(14, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 41:
				{
		Object value = null;
		// Two-symbol form of nonterminal 14 with no edge creation.
		CUP_result = new java_cup.runtime.Symbol(14, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 42:
				{
		Boolean value = null;
		 // Records the vertex just before the operator as the source of the next edge. The two
		 // operator cases differ only in the op boolean handed to DotEdge: true here and false in
		 // case 43.
		 value =  true; source = vertex; 
		CUP_result = new java_cup.runtime.Symbol(22, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 43:
				{
		Boolean value = null;
		 // The second operator form: it records source in the same way and yields false.
		 value =  false; source = vertex; 
		CUP_result = new java_cup.runtime.Symbol(22, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 44:
				{
		Object value = null;
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).right;
		DotVertex id = (DotVertex)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value;
 // A node statement is finished, so the attribute target is cleared until the next vertex, header
 // or list case sets it again.
 attrs = null; 
		CUP_result = new java_cup.runtime.Symbol(15, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 45:
				{
		int idleft = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left;
		int idright = ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).right;
		String id = (String)((java_cup.runtime.Symbol) CUP_stack.elementAt(CUP_top-1)).value;
		DotVertex value = null;
 // Looks up the id first so each name maps to a single DotVertex. Only the first occurrence builds
 // a vertex from node_attrs as it stands then and adds it to the graph and the map. A repeat, such
 // as a; a [x=y], reuses the existing vertex, and because attrs is aimed at that vertex, the list
 // writes to it. vertex is set on both paths for cases 40, 42 and 43.
 value = map.get(id); if (value == null) { value = new DotVertex(id, new Attributes(node_attrs)); graph.addVertex(value); map.put(id, value); } attrs = value.getAttributes(); vertex = value;
		CUP_result = new java_cup.runtime.Symbol(23, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 46:
				{
		Object value = null;
		// Empty and one-symbol alternatives of nonterminal 16.
		CUP_result = new java_cup.runtime.Symbol(16, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 47:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(16, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 48:
				{
		Object value = null;
		// Cases 48 to 51 build nonterminal 17 from two or four symbols with no side effect.
		CUP_result = new java_cup.runtime.Symbol(17, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 49:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(17, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-3)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 50:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(17, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-1)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 51:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(17, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-3)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 52:
				{
		Object value = null;
		// Cases 52 to 55 build nonterminal 18 from three to five symbols with no side effect.
		CUP_result = new java_cup.runtime.Symbol(18, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-2)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 53:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(18, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-3)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 54:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(18, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-4)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 55:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(18, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-4)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 56:
				{
		Object value = null;
		// Cases 56 to 65 each reduce one symbol to nonterminal 19 with a null value and no side
		// effect.
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 57:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 58:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 59:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 60:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 61:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 62:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 63:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 64:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			case 65:
				{
		Object value = null;
		CUP_result = new java_cup.runtime.Symbol(19, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).left, ((java_cup.runtime.Symbol)CUP_stack.elementAt(CUP_top-0)).right, value);
				}
			return CUP_result;
			default:
				// Raised when the action number matches no case in the switch.
				throw new java.lang.Exception(
					"Invalid action number found in internal parse table");
		}
	}

private final DotParser parser;
    /**
     * The graph being built. It is replaced by cases 2 and 3 and must be set before any case that
     * reads it runs.
     */
    DotGraph graph;
    /**
     * Where cases 30 and 31 put attribute entries. It is moved by the header, default-list, vertex
     * and edge-list cases, and set to null after node and edge statements.
     */
    Attributes attrs;
    /**
     * Defaults given to each vertex when case 45 first creates it.
     */
    Attributes node_attrs = new Attributes();
    /**
     * Defaults used by case 40 for the first edge of each chain.
     */
    Attributes edge_attrs = new Attributes();
    /**
     * Maps an id to its single vertex. Hashtable rejects null keys, so a null id reaching case 45
     * throws NullPointerException.
     */
    Hashtable<String, DotVertex> map = new Hashtable<String, DotVertex>();
    /**
     * The most recently reduced vertex. Case 40 reads it as an edge target, and cases 42 and 43
     * read it as a source.
     */
    DotVertex vertex;
    /**
     * Source of the edge that case 40 will build next. It is set only by the operator cases.
     */
    DotVertex source;
    /**
     * The last edge of the current chain, or null between statements. null makes case 40 start a
     * new shared attribute set.
     */
    DotEdge prev_edge;
}
