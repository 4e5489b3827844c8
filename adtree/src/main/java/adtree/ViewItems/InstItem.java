/*
 * Shows an instruction as three child rows: its address, its size, and its kind flags decoded into
 * names.
 */
package adtree.ViewItems;

import jalvilia.Inst;

public class InstItem extends ViewItem.PropListItem {

	/* Instruction kind masks, paired by index with kind_names. */
	
	public static final int[] kind_masks = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40,
		0x80, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000, 0x10000, 0x20000};
	
	/**
	 * Must match kind_masks in length and order, because both are indexed by the same i.
	 */
	public static final String[] kind_names = {"COND", "CONTROL", "CALL", "RETURN", "MEM",
		"LOAD", "STORE", "INT", "FLOAT", "ALU", "MUL", "DIV", "SHIFT", "TRAP", "INTERN",
		"MULTI", "SPECIAL", "INDIRECT"};
	
	ViewItem parent = null;
	Inst inst;
	
	public InstItem(Inst inst, ViewItem parent) {
		super(inst);
		this.inst = inst;
		this.parent = parent;
		fillProperties();
	}

	@Override
	public void fillProperties() {		
		super.fillProperties();
		children.add(new DisplayItem("address", "" + inst.getAddress()));
		children.add(new DisplayItem("size", "" + inst.getSize()));
		StringBuffer buf = new StringBuffer();
		boolean first = true;
		int kind = inst.getKind();
		// Each set bit appends its name, separated by commas. For example, kind 0x05 sets 0x01 and
		// 0x04 and gives "COND, CALL". Kind 0 gives an empty string, and bits not in the table are
		// ignored.
		for(int i = 0; i < kind_masks.length; i++) {
			if((kind & kind_masks[i]) != 0) {
				if(first)
					first = false;
				else
					buf.append(", ");
				buf.append(kind_names[i]);				
			}
		}
		children.add(new DisplayItem("kind", buf.toString()));
	}

	@Override
	public String getName() {
		return "Inst - " + inst.getAddress();
	}

	@Override
	public ViewItem getParent() {
		return parent;
	}

}
