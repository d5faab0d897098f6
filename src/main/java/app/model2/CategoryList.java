/*
 * Holds an API response listing categories, where each category has sub-categories and every item
 * carries a selection flag.
 */
package app.model2;

import api.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryList extends ApiResponse implements Serializable {

  public ArrayList<Category> data;

  public static class CategoryItem implements Serializable {
    public String name;
    /**
     * Transient, so Java serialization drops the flag and it reads back as false.
     */
    public transient boolean selected = false;
    public int categoryId;
  }

  public static class Category extends CategoryItem {
    public ArrayList<CategoryItem> subCategories;
    /**
     * Copies the scalar fields but shares the same subCategories list, so selecting a sub-category
     * through the copy also changes the original.
     */
    public Category(Category category) {
      this.name = category.name;
      this.selected = category.selected;
      this.categoryId = category.categoryId;
      this.subCategories = category.subCategories;
    }

    public boolean isAllSubCategoriesSelected() {
      boolean allSelected = true;
      for (CategoryItem c : subCategories) {
        if (!c.selected) {
          allSelected = false;
          break;
        }
      }
      // An empty list gives false even though the loop found nothing unselected; for example, zero
      // sub-categories gives false and three selected ones give true.
      return allSelected && !subCategories.isEmpty();
    }

    public boolean hasSelectedSubCategory() {
      for (CategoryItem c : subCategories) {
        if (c.selected) return true;
      }
      return false;
    }
  }

}
