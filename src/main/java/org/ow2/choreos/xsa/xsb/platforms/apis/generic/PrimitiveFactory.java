/*
 * Supplies per-platform pools for Exchange objects and takes back used primitives. init must run
 * before exchangePool is used. Exchanges are built by the subclass's buildExchange and reset
 * whenever they return to the pool. release hands a primitive back to primitivesPool keyed by its
 * runtime class, but that pool is not assigned here.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.Exchange;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ChoreosInternalException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.primitives.MiddlewarePrimitive;

public abstract class PrimitiveFactory<IO, T1 extends Exchange<IO>> extends  Contextual{
	
	protected GenericKeyedObjectPool<Class, MiddlewarePrimitive> primitivesPool;
	protected GenericObjectPool<T1> exchangePool;
	
	public PrimitiveFactory(int idPlatform){
		super(idPlatform);
	}
	
	public void init(){
		this.exchangePool = new GenericObjectPool<T1>(new ExchangePoolFactory());
	}
	
	protected abstract T1 buildExchange();
	
	protected class ExchangePoolFactory extends BasePoolableObjectFactory<T1>{

		@Override
		public T1 makeObject() throws Exception {
			return buildExchange();
		}

		/**
		 * Commons-pool calls this when an exchange is returned, so no state carries over to the
		 * next borrower.
		 */
		@Override
		public void passivateObject(T1 obj)
				throws Exception {
			obj.reset();
		}
		
	}
	
	/**
	 * Any pool failure is wrapped in ChoreosInternalException, including a null pool or an object
	 * the pool did not lend.
	 */
	@SuppressWarnings({"rawtypes"})
	public void release(MiddlewarePrimitive primitive) throws ChoreosInternalException{
		try{
			this.primitivesPool.returnObject(primitive.getClass(), primitive);
		} catch(Exception ex) {
			throw new ChoreosInternalException(ex);
		}
		
	}
}
