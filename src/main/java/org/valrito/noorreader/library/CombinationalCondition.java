/*
 * Builds an ORMLite Where clause from a list of conditions joined by a single operator. Call
 * setWhere first, then add conditions, then applyConditions. That applies the first condition
 * directly and each later one after calling and() or or() on the Where. For example, operator and
 * with [a eq 1, b ne 2] issues eq(a,1), and(), ne(b,2).
 */
package org.valrito.noorreader.library;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CombinationalCondition<T, ID> {

    public static enum Operator {and, or}

    public final Operator operator;

    /**
     * Must be set before any apply call. applyCondition throws NullPointerException while it is
     * null.
     */
    private Where<T, ID> where;

    public List<Condition> conditions;

    public CombinationalCondition(Operator operator) {
        this.operator = operator;
        this.conditions = new ArrayList<Condition>();
    }

    public CombinationalCondition<T, ID> addCondition(Condition condition) {
        this.conditions.add(condition);
        return this;
    }

    /**
     * An empty list leaves the Where untouched. Calling this twice applies the whole list to the
     * same Where again.
     */
    public CombinationalCondition<T, ID> applyConditions() throws SQLException {
        if (this.conditions.size() > 0) {
            applyCondition(conditions.get(0));
            for (int i = 1; i < this.conditions.size(); i++)
                appendCondition(conditions.get(i));
        }
        return this;
    }

    public void setWhere(Where<T, ID> where) {
        this.where = where;
    }

    public CombinationalCondition<T, ID> applyCondition(Condition condition) throws SQLException {
        if (this.where == null)
            throw new NullPointerException("Please set where at first.");
        switch (condition.type) {
            case eq:
                this.where.eq(condition.name, condition.value);
                break;
            case ne:
                this.where.ne(condition.name, condition.value);
                break;
            case in:
                // A List goes to the Iterable form, an Object[] to the varargs form, and any other
                // value becomes a one-element varargs list.
                if (condition.value instanceof List)
                    this.where.in(
                            condition.name,
                            (List) condition.value
                    );
                else if (condition.value instanceof Object[])
                    this.where.in(
                            condition.name,
                            (Object[]) condition.value
                    );
                else
                    this.where.in(
                            condition.name,
                            condition.value
                    );
                break;
        }
        return this;
    }

    /**
     * The operator is issued before the new clause, so ORMLite joins the previous clause with the
     * one applied next.
     */
    public CombinationalCondition<T, ID> appendCondition(Condition condition) throws SQLException {
        switch (this.operator) {
            case and:
                this.where.and();
                break;
            case or:

                this.where.or();
                break;
        }
        return applyCondition(condition);
    }

}
