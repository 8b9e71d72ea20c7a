package org.valrito.nbk.domain;

import java.util.List;

/**
 * A node of the table of contents of a {@link Document}.
 */
public interface TocNode {

	public int childCount();
	
	public List<TocNode> children();
	
	public TocNode getChildAt(int childIndex);
	
	public String getReference();
	
	/**
	 * Depth of this node in the table of contents.
	 */
	public int getLevelNo();
	
	public String getTitle();
	
	// Moving among nodes
	
	public TocNode getNextSibling();
	
	public TocNode getParent();
	
	public TocNode getPrevSibling();
	
	public int indexOf(TocNode tocNode);
	
	public int isAncestorOf(TocNode tocNode);
	
	public boolean isLeaf();
	
	/**
	 * Converts this toc-node to a list of toc-nodes.
	 */
	public List<TocNode> toList(boolean includeSelf);

}
