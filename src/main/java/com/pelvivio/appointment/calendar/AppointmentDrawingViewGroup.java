/*
 * Lays out overlapping appointment views for drawing. arrangeOverlappedAppointmentViews sorts the
 * views and starts a new cluster wherever a view begins at or after the latest end seen so far.
 * Within each cluster it gives every view a column so that views in one column never overlap, then
 * chains views that overlap in neighbouring columns into groups, keyed by cluster.
 * computeOverlappedViewRect takes one cluster's groups, has setPosition compute each view's bounds
 * from its column and time range, then swaps the axes so that time runs horizontally. Both static
 * methods mutate the views they receive: column, groupIndex, bounds and the order of the caller's
 * list.
 */
package com.pelvivio.appointment.calendar;

import android.graphics.RectF;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppointmentDrawingViewGroup {

  /**
   * Set from the first item's startTime and the last item's endTime, not from a minimum and
   * maximum over all items.
   */
  public int  startTime;
  public int  endTime;

  /**
   * Columns of the first and last item; computeOverlappedViewRect takes the highest endColumnIndex
   * as the shared maximum column.
   */
  public int  startColumnIndex;
  public int  endColumnIndex;

  /**
   * Order of creation within its cluster, also written into each item's groupIndex.
   */
  public int  groupIndex;

  /**
   * One view per column in ascending column order, each overlapping the previous one in time.
   */
  public ArrayList<AppointmentDrawingView> items = new ArrayList<>();

  public float left;
  public float right;
  /**
   * Added only to the width of a view in the highest column.
   */
  public float extraWidth;

  /**
   * The left, right are based on the column index, and update them to the actual position, based on
   * the appointments' start time, end time.
   */
  public void setPosition(int maxColumnIndex, float left, float right, float extraWidth, float topOffset, RectF headerColumnRect, int[] minimizeMaximumTime) {
    this.left = left;
    this.right = right;
    this.extraWidth = extraWidth;

    // Example: left 0, right 300 and maxColumnIndex 2 give columnWidth 100 and nonLastColumnWidth
    // 170, so column 0 spans 0 to 170, reaching 70 into column 1, while column 2 spans 200 to 300
    // plus extraWidth.
    float columnWidth = (right - left) / (maxColumnIndex + 1);
    float nonLastColumnWidth = columnWidth * 0.7f + columnWidth;

    for(int idx = 0; idx < items.size(); ++idx) {
      AppointmentDrawingView drawingView = items.get(idx);

      drawingView.bounds.left = left + columnWidth * drawingView.column;
      drawingView.bounds.right = drawingView.bounds.left + (drawingView.column == maxColumnIndex ? columnWidth + extraWidth : nonLastColumnWidth);
      // Time maps linearly from the range minimizeMaximumTime[0]..[1] onto the horizontal extent
      // of headerColumnRect, inset by topOffset at each end; with rect left 0, width 600 and range
      // 480..1080, startTime 600 gives 120 plus topOffset. These horizontal values land in top and
      // bottom until computeOverlappedViewRect swaps them. Equal range ends make the float
      // division give infinity or NaN.
      drawingView.bounds.top = headerColumnRect.left + headerColumnRect.width() * (drawingView.startTime - minimizeMaximumTime[0]) / (minimizeMaximumTime[1] - minimizeMaximumTime[0]) + topOffset;
      drawingView.bounds.bottom = headerColumnRect.left + headerColumnRect.width() * (drawingView.endTime - minimizeMaximumTime[0]) / (minimizeMaximumTime[1] - minimizeMaximumTime[0]) - topOffset;
    }
  }

  public String toString() {
    StringBuffer s = new StringBuffer();
    s.append("groupIndex: " + groupIndex);
    s.append(", startTime: " + startTime);
    s.append(", endTime: " + endTime);
    s.append(", startIndex: " + startColumnIndex);
    s.append(", endIndex: " + endColumnIndex);
    s.append(", left: " + left);
    s.append(", right: " + right);
    s.append(", extraWidth: " + extraWidth);
    s.append("\n");
    s.append("items: " + items);
    return s.toString();
  }

/* Sort the groups by: start column index; item count (more before fewer); startTime (early before late);
   endTime (late before early); group index */
  public static final Comparator<AppointmentDrawingViewGroup> TASK_DRAWING_VIEW_GROUP_SORT = new Comparator<AppointmentDrawingViewGroup>() {
    @Override
    public int compare(AppointmentDrawingViewGroup object1,
                   AppointmentDrawingViewGroup object2) {
      int order = object1.startColumnIndex - object2.startColumnIndex;
      if(order == 0) {
        order = object2.items.size() - object1.items.size();
        if(order == 0) {
          order = object1.startTime - object2.startTime;
          if(order == 0) {
            order = object2.endTime - object1.endTime;
            if(order == 0) {
              // groupIndex differs for every group of one cluster, so groups from one call never
              // compare equal.
              order = object1.groupIndex - object2.groupIndex;
            }
          }
        }
      }
      return order;
    }
  };

  /**
   * Sort the given tasks by time, and arrange the tasks which are overlapped each other into clusters.
   * Tasks which don't overlap any other task get a cluster of their own.
   * return SparseArray<ArrayList<AppointmentDrawingViewGroup>>.
   */
  public static SparseArray<ArrayList<AppointmentDrawingViewGroup>> arrangeOverlappedAppointmentViews(ArrayList<AppointmentDrawingView> apptDrawingViews) {
    SparseArray<ArrayList<AppointmentDrawingViewGroup>> result = new SparseArray<>();

    // Null or empty input returns an empty array and leaves the list unsorted.
    if(apptDrawingViews == null || apptDrawingViews.size() == 0) return result;
    /* sort events, merge them into a cluster if they overlapped each other. */
    Collections.sort(apptDrawingViews, AppointmentDrawingView.EVENT_COMPARATOR);
    // Keys are cluster numbers counted from 1.
    SparseArray<ArrayList<AppointmentDrawingView>> clusters = new SparseArray<>();
    int endTimeToTest = 0;
    // Seeding with the first view's own startTime makes the first test below fail, so the first
    // view always opens cluster 1.
    if(apptDrawingViews.size() > 0) endTimeToTest = apptDrawingViews.get(0).startTime;

    int groupIndex = 0;
    for(int idx = 0; idx < apptDrawingViews.size(); ++idx) {

      AppointmentDrawingView apptDrawingView = apptDrawingViews.get(idx);
      // Strictly before: a view starting exactly at the running end opens a new cluster. Keeping
      // the maximum end lets one long view absorb every later view that starts inside it.
      if(apptDrawingView.startTime < endTimeToTest) {
        ArrayList<AppointmentDrawingView> tasks = clusters.get(groupIndex);
        tasks.add(apptDrawingView);
        endTimeToTest = Math.max(endTimeToTest, apptDrawingView.endTime);
        continue;
      }

      ++ groupIndex;
      ArrayList<AppointmentDrawingView> tasks = new ArrayList<>();
      tasks.add(apptDrawingView);
      endTimeToTest = apptDrawingView.endTime;
      clusters.put(groupIndex, tasks);
    }

    /* Group the tasks in a cluster if they don't overlapped each other. */
    for(int clusterIndex = 0; clusterIndex < clusters.size(); ++clusterIndex) {
      ArrayList<AppointmentDrawingView> tasks = clusters.valueAt(clusterIndex);

      SparseArray<ArrayList<AppointmentDrawingView>> groups = new SparseArray<>();

      int columnIndex = 0;
      // Each pass scans the remaining views in list order and takes every one starting at or after
      // the end of the one last taken, removing it, so the cluster's list ends up empty. Example:
      // A 0-60, B 30-90, C 60-120: pass 0 takes A and C (60 >= 60), pass 1 takes B.
      while(tasks.size() > 0) {
        ArrayList<AppointmentDrawingView> tasksOfGroup = new ArrayList<>();
        // Keys run 0, 1, 2… without gaps, so valueAt(idx) below is column idx.
        groups.put(columnIndex, tasksOfGroup);
        int endTime = Integer.MIN_VALUE;
        int idx = 0;
        while (idx < tasks.size()) {
          AppointmentDrawingView drawingView = tasks.get(idx);
          if(drawingView.startTime >= endTime)  {
            tasks.remove(idx);
            drawingView.column = columnIndex;
            tasksOfGroup.add(drawingView);
            endTime = drawingView.endTime;
          } else ++ idx;
        }
        ++ columnIndex;
      }

      /* Group the tasks based on their indexes in the same cluster */
      ArrayList<AppointmentDrawingViewGroup> taskDrawingViewsGroups = new ArrayList<>();
      columnIndex = 0;
      int taskDrawingViewGroupIndex = 0;

      // Each iteration starts a group at columnIndex and walks the columns upward, taking from
      // each the first unplaced view that overlaps the previous one; the walk stops at the first
      // column with no such view. columnIndex advances only when it yields no group, so the loop
      // ends once every view is placed.
      while(columnIndex < groups.size()) {
        AppointmentDrawingViewGroup drawingViewGroup = new AppointmentDrawingViewGroup();
        drawingViewGroup.startTime = Integer.MAX_VALUE;
        drawingViewGroup.endTime = Integer.MIN_VALUE;
        int idx = columnIndex;
        while(idx < groups.size()) {
          boolean continueSearch = false;
          ArrayList<AppointmentDrawingView> tasksGroup = groups.valueAt(idx);
          for (int i = 0; i < tasksGroup.size(); i++) {
            AppointmentDrawingView drawingView = tasksGroup.get(i);
            // Only views with groupIndex -1 are taken; any other value means the view is already
            // in a group.
            if (drawingView.groupIndex != -1) continue;

            boolean found = true;
            if (drawingViewGroup.items.size() != 0) {
              AppointmentDrawingView previousView = drawingViewGroup.items.get(drawingViewGroup.items.size() - 1);
              // Overlap is strict, so views that merely touch are not chained.
              found = previousView.column + 1 == drawingView.column && drawingView.startTime < previousView.endTime && drawingView.endTime > previousView.startTime;
            }
            if (found) {
              drawingView.groupIndex = taskDrawingViewGroupIndex;
              drawingViewGroup.items.add(drawingView);
              continueSearch = true;
            }
            if (continueSearch) break;
          }
          if (continueSearch) {
            ++ idx;
            continue;
          }
          break;
        }

        // Continuing the example: starting at column 0 yields [A, B] as group 0, since B overlaps
        // A, then [C] as group 1, because B is already placed; the next iteration finds nothing,
        // and columnIndex advances to the end.
        if(drawingViewGroup.items.size() > 0) {
          drawingViewGroup.groupIndex = taskDrawingViewGroupIndex;
          drawingViewGroup.startTime = drawingViewGroup.items.get(0).startTime;
          drawingViewGroup.endTime = drawingViewGroup.items.get(drawingViewGroup.items.size() - 1).endTime;
          drawingViewGroup.startColumnIndex = drawingViewGroup.items.get(0).column;
          drawingViewGroup.endColumnIndex = drawingViewGroup.items.get(drawingViewGroup.items.size() - 1).column;
          taskDrawingViewsGroups.add(drawingViewGroup);
          ++taskDrawingViewGroupIndex;
        }
        else {
          ++ columnIndex;
        }
      }

      if (taskDrawingViewsGroups.size() > 0) {
        Collections.sort(taskDrawingViewsGroups, TASK_DRAWING_VIEW_GROUP_SORT);
        // The cluster's own key, counted from 1, keys the result.
        result.put(clusters.keyAt(clusterIndex), taskDrawingViewsGroups);
      }
    }

    // Restore the appointment drawing views to the order by column index.
    Collections.sort(apptDrawingViews, AppointmentDrawingView.COLUMN_INDEX_COMPARATOR);
    return result;
  }

  public static void computeOverlappedViewRect(ArrayList<AppointmentDrawingViewGroup> apptDrawingViewGroups, float left, float right, RectF headerColumnRect, int[] minimizeMaximumTime) {
    // Highest column index over all groups, so every group shares one column width.
    int columnCount = -1;
    if(apptDrawingViewGroups.size() == 0) return;
    for(AppointmentDrawingViewGroup apptDrawingViewGroup : apptDrawingViewGroups)
      columnCount = Math.max(columnCount, apptDrawingViewGroup.endColumnIndex);
    if(columnCount == -1) return;

    for(int apptDrawingViewGroupIndex = 0; apptDrawingViewGroupIndex < apptDrawingViewGroups.size();
           ++apptDrawingViewGroupIndex) {
      AppointmentDrawingViewGroup taskDrawingViewGroup = apptDrawingViewGroups.get(apptDrawingViewGroupIndex);
      taskDrawingViewGroup.left = left;
      taskDrawingViewGroup.right = right;
      taskDrawingViewGroup.extraWidth = 0f;
      // extraWidth 0 gives the top column no extra width; topOffset 1 trims 1 from each end of the
      // time extent, leaving a gap of 2 between views that end and start at the same time.
      taskDrawingViewGroup.setPosition(columnCount, left, right, 0f, 1f, headerColumnRect, minimizeMaximumTime);
    }

    // Swap the horizontal and vertical coordinates of every view.
    for(int apptDrawingViewGroupIndex = 0; apptDrawingViewGroupIndex < apptDrawingViewGroups.size();
        ++apptDrawingViewGroupIndex) {
      AppointmentDrawingViewGroup taskDrawingViewGroup = apptDrawingViewGroups.get(apptDrawingViewGroupIndex);

      for(int idx = 0; idx < taskDrawingViewGroup.items.size(); ++idx) {
        AppointmentDrawingView drawingView = taskDrawingViewGroup.items.get(idx);
        float swap = drawingView.bounds.left;
        drawingView.bounds.left = drawingView.bounds.top;
        drawingView.bounds.top = swap;

        swap = drawingView.bounds.right;
        drawingView.bounds.right = drawingView.bounds.bottom;
        drawingView.bounds.bottom = swap;
      }
    }
  }
}
