package it.neokree.materialtabs;

/**
 * Stand-in for MaterialTabs' tab listener, under the names the app calls. The stand-in tabs call
 * a(tab) when a tab is clicked; b and c, the library's other tab events, are never sent.
 */
public interface b {

	void a(a tab);

	void b(a tab);

	void c(a tab);
}
