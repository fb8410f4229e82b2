package org.landarel.gravebound.map;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Each call to generateBSP resets the shared tree, grid and leaf list, replacing the results of
 * the previous call.
 */
public class BSP {

	//map codes for terrain feature identification
	public static final int FLOOR = 0;
	public static final int HALL = 1;
	public static final int WALL = 2;
	public static final int DOOR = 3;
	
	private static Tree bsp;
	/**
	 * The grid is indexed [y][x]. Cells that no room or hall covers stay null, and connect treats
	 * null as open space to dig through.
	 */
	private static Integer[][] map;
	private static List<Node> flattenedTree = new ArrayList<Node>();
	/**
	 * These are the current leaves, with the newest splits at the front.
	 */
	private static List<Node> children = new ArrayList<Node>();
	private static Random rand = new Random();
	
	
	/**
	 * Shrink arguments are percentages of a leaf's side. Width and height must be positive, and
	 * each lower bound must be no greater than its upper bound, or Random.nextInt fails.
	 */
	public static Integer[][] generateBSP(int levelWidth, int levelHeight, int splits, float splitLowerBound, float splitUpperBound, int smallShrinkMin, int smallShrinkMax, int largeShrinkMin, int largeShrinkMax) {
		map = new Integer[levelHeight][levelWidth];
		bsp = new Tree(new Rectangle(0, 0, levelWidth, levelHeight));
		flattenedTree = new ArrayList<Node>();
		flattenedTree.add(bsp.getRoot());
		children = new ArrayList<Node>();
		children.add(bsp.getRoot());
		
		//add nodes and children to map
		for (int i = 0; i < splits; i++) {
			splitMap(splitLowerBound, splitUpperBound);
		}
		
		//shrink child map rectangles
		shrink(smallShrinkMin, smallShrinkMax, largeShrinkMin, largeShrinkMax);
		
		//move connecting nodes to a bottom-up approach
		flattenTree();
		
		//shrink parent map rectangles
		shrinkParents();
		
		// Only leaves are drawn here: boundary cells become WALL and interior cells FLOOR. Where
		// two leaves overlap, the later one in the list wins.
		for (Node child : children) {
			Rectangle rect = child.getRectangle();
			for (int y = (int) rect.y; y < rect.y + rect.height; y++) {
				for (int x = (int) rect.x; x < rect.x + rect.width; x++) {
					//place walls on boundary areas
					if ((y == rect.y || y == rect.y + rect.height - 1) && x >= rect.x && x <= rect.x + rect.width - 1) {
						map[y][x] = WALL;
					}
					else if ((x == rect.x || x == rect.x + rect.width - 1) && y >= rect.y && y <= rect.y + rect.height - 1) {
						map[y][x] = WALL;
					}
					//everything else is a floor
					else {
						map[y][x] = FLOOR;
					}
				}
			}
		}
		
		//connect child maps
		connect(bsp.getRoot());
		
		return map;
	}
	
	/**
	 * Splits the leaf with the largest area, taking the first found on ties, across its longer
	 * side; squares split by width. The cut falls between splitLowerBound and splitUpperBound of
	 * that side, and both halves share the cut row or column. Example: width 70 with bounds 0.4
	 * and 0.6 gives a cut from 28 to 42. A cut at 30 makes map1 cover x 0 to 29 and map2 x 29 to
	 * 69, width 41.
	 */
	private static void splitMap(float splitLowerBound, float splitUpperBound) {
		Node largestNode = null;
		Rectangle largestMap = null;
		int maxArea = 0;
		for (Node child : children) {
			Rectangle rect = child.getRectangle();
			if ((rect.width * rect.height) > maxArea) {
				maxArea = (int) (rect.width * rect.height);
				largestNode = child;
				largestMap = rect;
			}
		}
		
		Rectangle map1 = null;
		Rectangle map2 = null;
		if (largestMap.width < largestMap.height) {
			int lowerBound = (int) (largestMap.height * splitLowerBound);
			int upperBound = (int) (largestMap.height * splitUpperBound);
			int splitIndex = rand.nextInt(upperBound - lowerBound + 1) + lowerBound;
			map1 = new Rectangle(largestMap.x, largestMap.y, largestMap.width, splitIndex);
			map2 = new Rectangle(largestMap.x, largestMap.y + splitIndex - 1, largestMap.width, largestMap.height - splitIndex + 1);
		}
		else if (largestMap.width >= largestMap.height) {
			int lowerBound = (int) (largestMap.width * splitLowerBound);
			int upperBound = (int) (largestMap.width * splitUpperBound);
			int splitIndex = rand.nextInt(upperBound - lowerBound + 1) + lowerBound;
			map1 = new Rectangle(largestMap.x, largestMap.y, splitIndex, largestMap.height);
			map2 = new Rectangle(largestMap.x + splitIndex - 1, largestMap.y, largestMap.width - splitIndex + 1, largestMap.height);
		}
		
		// node1, the top or left piece, is always the first child. connect relies on this order to
		// dig from map1 toward map2.
		Node node1 = new Node(map1, largestNode);
		Node node2 = new Node(map2, largestNode);
		largestNode.getChildren().add(node1);
		largestNode.getChildren().add(node2);
		
		//place newly created nodes before the parent node in the list
		int i = children.indexOf(largestNode);
		children.remove(i);
		children.add(0, node1);
		children.add(0, node2);
	}
	
	/**
	 * Each leaf side is resized by a random percentage, and the leaf is moved at least two cells
	 * in from its old corner. Example: width 30 at 70 percent gives 21, placed with x from
	 * rect.x+2 to rect.x+9. If fewer than two spare cells remain, the position is pinned to
	 * rect.x+2 and the side is cut to end on the leaf's far edge.
	 */
	private static void shrink(int smallShrinkMin, int smallShrinkMax, int largeShrinkMin, int largeShrinkMax) {
		for (Node child : children) {
			Rectangle rect = child.getRectangle();
			int r;
			//the longer side uses the large shrink range
			if (rect.width > rect.height)
				r = rand.nextInt(largeShrinkMax - largeShrinkMin + 1) + largeShrinkMin;
			else
				r = rand.nextInt(smallShrinkMax - smallShrinkMin + 1) + smallShrinkMin;
			int width = (int) (rect.width * (new Double(r)/100));
			if (rect.height > rect.width)
				r = rand.nextInt(largeShrinkMax - largeShrinkMin + 1) + largeShrinkMin;
			else
				r = rand.nextInt(smallShrinkMax - smallShrinkMin + 1) + smallShrinkMin;
			int height = (int) (rect.height * (new Double(r)/100));
			int xLow = (int) (rect.x + 2);
			int xHigh = (int) (rect.x + rect.width - width);
			if (xHigh < xLow) {
				xHigh = xLow;
				width = (int) rect.width - 2;
			}
			int xPos = rand.nextInt(xHigh - xLow + 1) + xLow;
			int yLow = (int) (rect.y + 2);
			int yHigh = (int) (rect.y + rect.height - height);
			if (yHigh < yLow) {
				yHigh = yLow;
				height = (int) rect.height - 2;
			}
			int yPos = rand.nextInt(yHigh - yLow + 1) + yLow;
			rect.x = xPos;
			rect.y = yPos;
			rect.width = width;
			rect.height = height;
			//keep track of corner locations for pathing
			child.getTopLeftCornerXs().add((int)rect.x);
			child.getTopLeftCornerYs().add((int)rect.y);
			child.getTopRightCornerXs().add((int)(rect.x + rect.width - 1));
			child.getTopRightCornerYs().add((int)rect.y);
			child.getBottomLeftCornerXs().add((int)rect.x);
			child.getBottomLeftCornerYs().add((int)(rect.y + rect.height - 1));
			child.getBottomRightCornerXs().add((int)(rect.x + rect.width - 1));
			child.getBottomRightCornerYs().add((int)(rect.y + rect.height - 1));
		}
	}
	
	/**
	 * Collects internal nodes: first the parents of leaves, then further ancestors, each listed
	 * once, then orders them deepest first. The root is removed at the end, so shrinkParents never
	 * recomputes the root rectangle.
	 */
	private static void flattenTree() {
		//start at the list of leaf nodes and work up towards the root
		for (Node child : children) {
			if (!flattenedTree.contains(child.getParent())) {
				flattenedTree.add(child.parent);
			}
		}
		
		List<Node> nodesToAdd = new ArrayList<Node>();
		boolean added = true;
		while (added) {
			nodesToAdd.clear();
			added = false;
			for (Node node : flattenedTree) {
				if (node.getParent() != null && !flattenedTree.contains(node.getParent())) {
					nodesToAdd.add(node.parent);
					added = true;
				}
			}
			
			for (Node node : nodesToAdd) {
				if (!flattenedTree.contains(node)) {
					flattenedTree.add(node);
				}
			}
		}
		
		//deeper nodes first, so this list is a bottom-up arrangement of the tree
		flattenedTree.sort((a, b) -> depth(b) - depth(a));
		//remove the root node
	    Iterator<Node> iterator = flattenedTree.iterator();
	    while (iterator.hasNext()) {
	        Node node = iterator.next();
	        if (node.getParent() == null) {
	            iterator.remove();
	            break;
	        }
	    }
	}
	
	private static int depth(Node node) {
		int depth = 0;
		for (Node parent = node.getParent(); parent != null; parent = parent.getParent()) {
			depth++;
		}
		return depth;
	}
	
	private static void shrinkParents() {
		for (Node root : flattenedTree) {
			//only shrink parents that have children
			if (!root.getChildren().isEmpty()) {
				// Every internal node has exactly two children, as splitMap creates them. The
				// parent becomes the bounding box of both children's current rectangles. Example:
				// children spanning x 2 to 10 and 15 to 24 give x 2, width 23.
				Rectangle map1 = root.getChildren().get(0).getRectangle();
				Rectangle map2 = root.getChildren().get(1).getRectangle();
				//rectangle size
				Rectangle newRect = new Rectangle();
				newRect.x = Math.min(map1.x, map2.x);
				newRect.y = Math.min(map1.y, map2.y);
				newRect.width = Math.max(map1.x + map1.width - 1, map2.x + map2.width - 1) - Math.min(map1.x, map2.x) + 1;
				newRect.height = Math.max(map1.y + map1.height - 1, map2.y + map2.height - 1) - Math.min(map1.y, map2.y) + 1;
				root.setRectangle(newRect);
				//top left corners
				for (Integer i : root.getChildren().get(0).getTopLeftCornerXs()) {
					if (!root.getTopLeftCornerXs().contains(i)) {
						root.getTopLeftCornerXs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(1).getTopLeftCornerXs()) {
					if (!root.getTopLeftCornerXs().contains(i)) {
						root.getTopLeftCornerXs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(0).getTopLeftCornerYs()) {
					if (!root.getTopLeftCornerYs().contains(i)) {
						root.getTopLeftCornerYs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(1).getTopLeftCornerYs()) {
					if (!root.getTopLeftCornerYs().contains(i)) {
						root.getTopLeftCornerYs().add(i);
					}
				}
				//top right corners
				for (Integer i : root.getChildren().get(0).getTopRightCornerXs()) {
					if (!root.getTopRightCornerXs().contains(i)) {
						root.getTopRightCornerXs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(1).getTopRightCornerXs()) {
					if (!root.getTopRightCornerXs().contains(i)) {
						root.getTopRightCornerXs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(0).getTopRightCornerYs()) {
					if (!root.getTopRightCornerYs().contains(i)) {
						root.getTopRightCornerYs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(1).getTopRightCornerYs()) {
					if (!root.getTopRightCornerYs().contains(i)) {
						root.getTopRightCornerYs().add(i);
					}
				}
				//bottom left corners
				for (Integer i : root.getChildren().get(0).getBottomLeftCornerXs()) {
					if (!root.getBottomLeftCornerXs().contains(i)) {
						root.getBottomLeftCornerXs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(1).getBottomLeftCornerXs()) {
					if (!root.getBottomLeftCornerXs().contains(i)) {
						root.getBottomLeftCornerXs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(0).getBottomLeftCornerYs()) {
					if (!root.getBottomLeftCornerYs().contains(i)) {
						root.getBottomLeftCornerYs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(1).getBottomLeftCornerYs()) {
					if (!root.getBottomLeftCornerYs().contains(i)) {
						root.getBottomLeftCornerYs().add(i);
					}
				}
				//bottom right corners
				for (Integer i : root.getChildren().get(0).getBottomRightCornerXs()) {
					if (!root.getBottomRightCornerXs().contains(i)) {
						root.getBottomRightCornerXs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(1).getBottomRightCornerXs()) {
					if (!root.getBottomRightCornerXs().contains(i)) {
						root.getBottomRightCornerXs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(0).getBottomRightCornerYs()) {
					if (!root.getBottomRightCornerYs().contains(i)) {
						root.getBottomRightCornerYs().add(i);
					}
				}
				for (Integer i : root.getChildren().get(1).getBottomRightCornerYs()) {
					if (!root.getBottomRightCornerYs().contains(i)) {
						root.getBottomRightCornerYs().add(i);
					}
				}
			}
		}
	}
	
	//connect the two children of each node with a straight hall
	private static void connect(Node root) {
		//ignore leaves
		if (!root.getChildren().isEmpty()) {
			//connect the children's own subtrees first
			connect(root.getChildren().get(0));
			connect(root.getChildren().get(1));
			// Recursion runs first, so halls between lower subtrees already exist before this pair
			// is joined.
			Node map1 = root.getChildren().get(0);
			Node map2 = root.getChildren().get(1);
			// Keeps columns both boxes share, minus any column holding a bottom corner of a room
			// under map1 or a top corner of a room under map2. Rows are kept the same way,
			// excluding map1's right corners and map2's left corners. This keeps a hall from
			// entering at a corner. A column or row must also meet a room in each box, so the hall
			// dug along it ends on both.
			List<Integer> xOverlap = new ArrayList<Integer>();
			List<Integer> yOverlap = new ArrayList<Integer>();
			
			//identify overlap coordinates
			for (int i = (int) map1.getRectangle().x; i < map1.getRectangle().x + map1.getRectangle().width; i++) {
				for (int j = (int) map2.getRectangle().x; j < map2.getRectangle().x + map2.getRectangle().width; j++) {
					if (i == j && !map1.getBottomLeftCornerXs().contains(i) && !map1.getBottomRightCornerXs().contains(i) && 
								  !map2.getTopLeftCornerXs().contains(j) && !map2.getTopRightCornerXs().contains(j) &&
								  crossesRoom(map1, i, true) && crossesRoom(map2, j, true)) {
						xOverlap.add(i);
					}
				}
			}
			
			for (int i = (int) map1.getRectangle().y; i < map1.getRectangle().y + map1.getRectangle().height; i++) {
				for (int j = (int) map2.getRectangle().y; j < map2.getRectangle().y + map2.getRectangle().height; j++) {
					if (i == j && !map1.getTopRightCornerYs().contains(i) && !map1.getBottomRightCornerYs().contains(i) && 
								  !map2.getTopLeftCornerYs().contains(j) && !map2.getBottomLeftCornerYs().contains(j) &&
								  crossesRoom(map1, i, false) && crossesRoom(map2, j, false)) {
						yOverlap.add(i);
					}
				}
			}
			
			//connect maps with paths
			if (!xOverlap.isEmpty()) {
				// With three or more candidates the outermost two are dropped, which keeps the
				// hall and its side walls off the ends. Example: [4,5,6,7] becomes [5,6].
				if (xOverlap.size() >= 3) {
					xOverlap.remove(0);
					xOverlap.remove(xOverlap.size() - 1);
				}
				// Columns are tried before rows, so a vertical hall is used whenever any column
				// qualifies.
				int x = xOverlap.get(rand.nextInt(xOverlap.size()));
				// Digs down from just below map1's box through empty cells, walling both sides.
				// The first occupied cell becomes a door.
				int y = (int)(map1.getRectangle().y + map1.getRectangle().height);
				while (map[y][x] == null) {
					map[y][x - 1] = WALL;
					map[y][x] = HALL;
					map[y][x + 1] = WALL;
					y++;
				}
				map[y][x] = DOOR;
				// Then climbs from map1's bottom row through empty or hall cells. The first other
				// cell becomes map1's door.
				y = (int)(map1.getRectangle().y + map1.getRectangle().height - 1);
				while (map[y][x] == null || map[y][x] == HALL) {
					map[y][x - 1] = WALL;
					map[y][x] = HALL;
					map[y][x + 1] = WALL;
					y--;
				}
				map[y][x] = DOOR;
			}
			else if (!yOverlap.isEmpty()) {
				if (yOverlap.size() >= 3) {
					yOverlap.remove(0);
					yOverlap.remove(yOverlap.size() - 1);
				}
				int y = yOverlap.get(rand.nextInt(yOverlap.size()));
				// The same digging runs along the row: right from just past map1's right edge,
				// then left back into map1.
				int x = (int)(map1.getRectangle().x + map1.getRectangle().width);
				while (map[y][x] == null) {
					map[y - 1][x] = WALL;
					map[y][x] = HALL;
					map[y + 1][x] = WALL;
					x++;
				}
				map[y][x] = DOOR;
				x = (int)(map1.getRectangle().x + map1.getRectangle().width - 1);
				while (map[y][x] == null || map[y][x] == HALL) {
					map[y - 1][x] = WALL;
					map[y][x] = HALL;
					map[y + 1][x] = WALL;
					x--;
				}
				map[y][x] = DOOR;
			}
		}	
	}
	
	//whether the column (or row) through the node's box meets a room, where a hall dug along it stops
	private static boolean crossesRoom(Node node, int line, boolean column) {
		Rectangle rect = node.getRectangle();
		for (int k = (int) (column ? rect.y : rect.x); k < (column ? rect.y + rect.height : rect.x + rect.width); k++) {
			Integer cell = column ? map[k][line] : map[line][k];
			if (cell != null && cell != HALL) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the leaves of the most recent generation; the next call replaces them.
	 */
	public static List<Node> getChildren() {
		return children;
	}
	
	protected static class Tree {
		
		private Node root;
		
		public Tree(Rectangle rootData) {
			root = new Node(rootData, null);
		}
		
		public Node getRoot() {
			return root;
		}
	}
	
	/**
	 * A node's corner lists hold coordinates of every room corner at or below that node.
	 */
	public static class Node {

		private Rectangle rectangle;
		private Node parent;
		private List<Node> children = new ArrayList<Node>();
		//corner vectors
		private List<Integer> topLeftCornerXs = new ArrayList<Integer>();
		private List<Integer> topLeftCornerYs = new ArrayList<Integer>();
		private List<Integer> topRightCornerXs = new ArrayList<Integer>();
		private List<Integer> topRightCornerYs = new ArrayList<Integer>();
		private List<Integer> bottomLeftCornerXs = new ArrayList<Integer>();
		private List<Integer> bottomLeftCornerYs = new ArrayList<Integer>();
		private List<Integer> bottomRightCornerXs = new ArrayList<Integer>();
		private List<Integer> bottomRightCornerYs = new ArrayList<Integer>();
		
		public Node(Rectangle rectangle, Node parent) {
			this.rectangle = rectangle;
			this.parent = parent;
		}

		public Rectangle getRectangle() {
			return rectangle;
		}

		public void setRectangle(Rectangle rectangle) {
			this.rectangle = rectangle;
		}

		public Node getParent() {
			return parent;
		}

		public List<Node> getChildren() {
			return children;
		}
		
		public List<Integer> getTopLeftCornerXs() {
			return topLeftCornerXs;
		}
		
		public List<Integer> getTopLeftCornerYs() {
			return topLeftCornerYs;
		}
		
		public List<Integer> getTopRightCornerXs() {
			return topRightCornerXs;
		}
		
		public List<Integer> getTopRightCornerYs() {
			return topRightCornerYs;
		}
		
		public List<Integer> getBottomLeftCornerXs() {
			return bottomLeftCornerXs;
		}
		
		public List<Integer> getBottomLeftCornerYs() {
			return bottomLeftCornerYs;
		}
		
		public List<Integer> getBottomRightCornerXs() {
			return bottomRightCornerXs;
		}
		
		public List<Integer> getBottomRightCornerYs() {
			return bottomRightCornerYs;
		}
	}
}
