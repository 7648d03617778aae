/*
 * Picks values at random, with each value's chance proportional to its weight. Values go into a
 * binary tree that is not ordered by value. Each node records the node counts and weight totals of
 * its two subtrees, and add descends toward the side with fewer nodes so the tree stays shallow.
 * getRandomValue draws a number below the total weight and walks down, subtracting the weights it
 * skips. subset and the iterator both walk the tree in order with an explicit stack.
 */
package com.teltatia.crickettrivia.logic;

import java.util.Iterator;
import java.util.Stack;

public class WeightedRandomTree<T> implements RandomlySelectable<T> {
	private Node head;

	public void add(T value, int weight) {
		// Weights of zero or less are dropped silently, so those values never enter the tree or
		// count in size.
		if (weight > 0) {
			if (head == null) {
				head = new Node(value, weight);
			} else {
				head.add(value, weight);
			}
		}
	}

	public T getRandomValue() {
		if (head == null) {
			return null;
		}

		// The head's three sums are the total weight, so the target lies in [0, total).
		int target = (int) (Math.random() * (head.leftWeight + head.weight + head.rightWeight));

		return head.getValue(target);
	}

	/**
	 * Builds a new tree from the values that pass the filter, keeping their weights; each value is
	 * re-added in traversal order, so the new tree's shape comes from add's balancing, not from
	 * the original's.
	 */
	public RandomlySelectable<T> subset(Filter<T> filter) {
		WeightedRandomTree<T> subset = new WeightedRandomTree<T>();
		Stack<Node> nodes = new Stack<Node>();
		Node nextNode = head;

		while (nextNode != null) {
			nodes.push(nextNode);
			nextNode = nextNode.leftNode;
		}

		Node currentNode;

		while (!nodes.empty()) {
			currentNode = nodes.pop();
			// Before a node is checked, its right child and that child's left spine are pushed, so
			// the next pop is its in-order successor.
			nextNode = currentNode.rightNode;
			while (nextNode != null) {
				nodes.push(nextNode);
				nextNode = nextNode.leftNode;
			}
			if (filter.isValid(currentNode.object)) {
				subset.add(currentNode.object, currentNode.weight);
			}
		}

		return subset;
	}

	public boolean isEmpty() {
		return head == null;
	}

	public int size() {
		return head == null ? 0 : head.size();
	}

	public Iterator<T> iterator() {
		return new WeightedRandomTreeIterator(this);
	}

	// In-order traversal using an explicit stack.
	private class WeightedRandomTreeIterator implements Iterator<T> {
		private Stack<Node> nodes;

		WeightedRandomTreeIterator(WeightedRandomTree<T> tree) {
			nodes = new Stack<Node>();
			push(tree.head);
		}

		private void push(Node node) {
			Node nextNode = node;

			while (nextNode != null) {
				nodes.push(nextNode);
				nextNode = nextNode.leftNode;
			}
		}

		public boolean hasNext() {
			return !nodes.empty();
		}

		public T next() {
			Node next = nodes.pop();

			push(next.rightNode);

			return next.object;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private class Node {
		private Node leftNode, rightNode;
		/**
		 * Node counts and weight totals of each subtree, updated on the way down in add so that
		 * they include every descendant.
		 */
		private int leftNodeCount, rightNodeCount;
		private int leftWeight, rightWeight;
		private T object;
		private int weight;

		Node(T object, int weight) {
			this.object = object;
			this.weight = weight;
		}

		// Inserts into the side with fewer nodes to keep the tree balanced.
		void add(T object, int weight) {
			// Ties go left, so the first value added under a node becomes its left child and the
			// second its right.
			if (leftNodeCount <= rightNodeCount) {
				leftNodeCount++;
				leftWeight += weight;

				if (leftNode == null) {
					leftNode = new Node(object, weight);
				} else {
					leftNode.add(object, weight);
				}
			} else {
				rightNodeCount++;
				rightWeight += weight;

				if (rightNode == null) {
					rightNode = new Node(object, weight);
				} else {
					rightNode.add(object, weight);
				}
			}
		}

		/**
		 * With left weight 2, own weight 3 and right weight 5, target 4 returns this node's
		 * object, while target 7 moves right as 7 - 2 - 3 = 2.
		 */
		private T getValue(int target) {
			if (target < leftWeight) {
				return leftNode.getValue(target);
			}

			if (target < leftWeight + weight) {
				return object;
			}

			// Reached only when target is at least leftWeight + weight; subtracting both moves the
			// target into the right subtree's own range.
			return rightNode.getValue(target - leftWeight - weight);
		}

		int size() {
			int size = 1;

			if (leftNode != null) {
				size += leftNode.size();
			}

			if (rightNode != null) {
				size += rightNode.size();
			}

			return size;
		}
	}
}
