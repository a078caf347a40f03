/*
 * Spring AOP before advice that writes one info line to the shared log4j logger before each
 * advised call runs. The line gives the target's class name, the method name and each parameter
 * type with its argument value, formatted the same way as the after-returning advice.
 */
package com.veldelin.payment.service.impl;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.springframework.aop.MethodBeforeAdvice;

public class InvokeMethodBeforeAdviceLog implements MethodBeforeAdvice {

	private static Logger logger = Logger.getLogger("ableskypayment");
	@Override
	public void before(Method method, Object[] params, Object obj) throws Throwable {
		try {
			StringBuffer message = new StringBuffer(obj.getClass().getName());
			message.append(".").append(method.getName()).append("(");
			Class[] paramTypes = method.getParameterTypes();
			
			if(paramTypes!=null){
				for(int i=0; i<paramTypes.length; i++) {
					message.append(paramTypes[i]).append(" ").append(params[i]).append(", ");
				}
			}
			
			if(paramTypes!=null&&paramTypes.length>0) {
				// Replaces the loop's trailing ", " with ")", so two int arguments 1 and 2 give
				// "(int 1, int 2)".
				message.replace(message.length()-2, message.length(), ")");
			} else {
				message.append(")");
			}
			
			logger.info(message);
		} catch (Exception e) {
			// Formatting errors are printed and swallowed, so they never stop the advised method
			// from being invoked.
			e.printStackTrace();
		}

	}

}
