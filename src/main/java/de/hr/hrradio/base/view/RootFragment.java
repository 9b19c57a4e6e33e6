package de.hr.hrradio.base.view;

/**


    Interface welches dafür sorgt, dass Fragmente verwendet werden, die die Root-View einer ViewPager-Page (= Root
    Page) bildet.

 */
public interface RootFragment {

	/**
	 *
	 * @return Boolean: Angabe ob für das jeweilige RootFragment ein Tab-Layout vorhanden sein muss
	 */
	boolean needsRootTabLayout();

}
