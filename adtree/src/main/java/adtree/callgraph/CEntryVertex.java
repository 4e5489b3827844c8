/*
 * Call-graph vertex named by its CFG's label; PCG creates one as its entry vertex.
 */
package adtree.callgraph;

import adtree.Prog;

import jalvilia.Address;
import jalvilia.CFG;

public class CEntryVertex extends CVertex { 
	 
	public CEntryVertex(Address address, CFG cfg, Prog program) {
		super(cfg.getLabel(), address, cfg, program);
	}
}
