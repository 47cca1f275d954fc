/*
 * Holds Relationship objects and turns them, in list order, into one bosRelInstanceSt entry each
 * for server calls.
 */
package matrix.db;

import com.calnera.jdl.bosRelInstanceSt;

import matrix.util.List;

public class RelationshipList extends List<Relationship>{

	public RelationshipList(int capacity, int capacityIncrement) {
	}


	public RelationshipList(int capacity) {
	}


	public RelationshipList() {
	}


	bosRelInstanceSt[] getRelationshipIds()  {
		bosRelInstanceSt[] ids = new bosRelInstanceSt[size()];
		
		for(int i=0; i < size(); i++) {
			Relationship r = this.get(i);
			// Pairs the relationship name with whether its from end equals its origin.
			ids[i] = new bosRelInstanceSt(r.getName() ,r.getFrom().equals(r.getOrigin()));
		}
		return ids;
	}
	
	
	
	
}
