package org.ow2.choreos.xsa.xsb.example;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.PrimitiveFactory;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ChoreosInternalException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.primitives.MiddlewarePrimitive;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;

/**
 * Pools the example middleware's primitives, by class, and the exchanges that carry their data.
 */
public class ExampleFactory extends PrimitiveFactory<String, ExampleExchange> {

	public ExampleFactory(int idPlatform) {
		super(idPlatform);
		init();
		this.primitivesPool = new GenericKeyedObjectPool<Class, MiddlewarePrimitive>(
				new BaseKeyedPoolableObjectFactory<Class, MiddlewarePrimitive>() {
					@Override
					public MiddlewarePrimitive makeObject(Class key) throws Exception {
						return (MiddlewarePrimitive) key.getConstructor(int.class)
								.newInstance(getIdPlatform());
					}
				});
	}

	@Override
	protected ExampleExchange buildExchange() {
		return new ExampleExchange();
	}

	/**
	 * A primitive of the class, taken from the pool, that runs for the system with the data in an
	 * exchange taken from the pool.
	 */
	public ExamplePrimitive build(Class<? extends ExamplePrimitive> type,
			String id, TSystemID system, String data)
			throws ChoreosInternalException {
		try {
			ExampleExchange exchange = this.exchangePool.borrowObject();
			exchange.setData(data);
			ExamplePrimitive primitive = (ExamplePrimitive) this.primitivesPool
					.borrowObject(type);
			primitive.prepare(id, system, exchange);
			return primitive;
		} catch (Exception ex) {
			throw new ChoreosInternalException(ex);
		}
	}

	/**
	 * Hands the primitive's exchange back to its pool, then the primitive.
	 */
	@Override
	public void release(MiddlewarePrimitive primitive)
			throws ChoreosInternalException {
		try {
			this.exchangePool.returnObject(((ExamplePrimitive) primitive)
					.getExchange());
		} catch (Exception ex) {
			throw new ChoreosInternalException(ex);
		}
		super.release(primitive);
	}
}
